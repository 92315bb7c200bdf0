/*
 * Shows the top card area of the main screen, with a status text and a Bluetooth icon that follow
 * MyApplication.getEnabled(): the connected resources when it is true, the disconnected ones
 * otherwise. The view is set once when it is inflated and again whenever the fragment's holder
 * calls the public updateConnectionState, which reads the flag again into the current view.
 * newInstance passes a card type through the arguments bundle, and onCreate reads it back.
 */
package com.melvirix.fuzew.screen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirix.fuzew.MyApplication;
import com.melvirix.fuzew.R;

public class MainTopFragment extends Fragment {

  private static final String CARD_TYPE = "CARD_TYPE";

  private int mCardType;

  public MainTopFragment() {
    // Required empty public constructor
  }


  public static MainTopFragment newInstance(int card_type) {
    MainTopFragment fragment = new MainTopFragment();
    Bundle args = new Bundle();
    args.putInt(CARD_TYPE, card_type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // The arguments bundle is restored when the fragment is re-created, so the card type is read
      // from it here, not from a value kept by newInstance; 0 when the key is absent.
      mCardType = getArguments().getInt(CARD_TYPE, 0);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_main_top, container, false);
    updateConnectionState(root);
    return root;
  }

  private void updateConnectionState(View root) {
    TextView stateText = root.findViewById(R.id.top_connection_text);
    ImageView stateImage = root.findViewById(R.id.top_card_connection_image);

    if (MyApplication.getEnabled()) {
      stateText.setText(R.string.connected);
      stateImage.setImageResource(R.drawable.bluetooth_connecting_main);
    } else {
      stateText.setText(R.string.disconnected);
      stateImage.setImageResource(R.drawable.bluetooth_disconnect_main);
    }
  }

  /**
   * getView() is null before onCreateView returns and after the view is destroyed, so call this
   * only while the view exists.
   */
  public void updateConnectionState() {
    updateConnectionState(getView());
  }
}
