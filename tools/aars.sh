#!/bin/sh
# Unpacks each AAR that Maven copied to target/aar-files: its classes go to target/classes, its res/ to aapt.
# Then Debian's aapt builds the resource table and the R classes of the app and of every library.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar $t/generated-sources/r
res="" pkgs="com.melvirix.fuzew:com.melvirix.sdk.ble"
for f in $t/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d=$t/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../../$f")
    [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../aar/$n/classes.jar")
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && jar xf "../aar/$n/libs/$(basename "$j")"); done
    rm -rf $t/classes/META-INF
  fi
  case "$n" in androidx.core.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $d/res"
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$pkgs"
