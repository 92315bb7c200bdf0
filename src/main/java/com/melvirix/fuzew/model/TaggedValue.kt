package com.melvirix.fuzew.model

/** One answer of the card: its command tag, whether it succeeded, its result code and its value (JSON text or progress). */
class TaggedValue(val tag: Byte, val flag: Boolean, val name: String?, val value: Any?)
