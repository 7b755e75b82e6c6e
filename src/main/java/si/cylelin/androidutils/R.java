package si.cylelin.androidutils;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int fontName=0x7f010000;
        public static final int normalImage=0x7f010001;
        public static final int pressedImage=0x7f010002;
        public static final int disabledImage=0x7f010003;
        public static final int text=0x7f010004;
        public static final int textSize=0x7f010005;
        public static final int textVerticalOffset=0x7f010006;
        public static final int textColor=0x7f010007;
        public static final int textColorPressed=0x7f010008;
        public static final int textColorDisabled=0x7f010009;
        public static final int scaleBitmap=0x7f01000a;
        public static final int htmlText=0x7f01000b;
        public static final int groupName=0x7f01000c;
        public static final int associatedControl=0x7f01000d;
    }
    public static final class drawable {
        public static final int icon=0x7f0200ca;
    }
    public static final class layout {
        public static final int main=0x7f030008;
    }
    public static final class string {
        public static final int hello=0x7f040000;
        public static final int app_name=0x7f040001;
    }
    public static final class style {
        public static final int noTitle=0x7f060000;
        public static final int doNotDim=0x7f060001;
    }
    public static final class styleable {
        /** Attributes that can be used with a BitmapButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BitmapButton_disabledImage si.cylelin.androidutils:disabledImage}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_fontName si.cylelin.androidutils:fontName}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_normalImage si.cylelin.androidutils:normalImage}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_pressedImage si.cylelin.androidutils:pressedImage}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_scaleBitmap si.cylelin.androidutils:scaleBitmap}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_text si.cylelin.androidutils:text}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_textColor si.cylelin.androidutils:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_textColorDisabled si.cylelin.androidutils:textColorDisabled}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_textColorPressed si.cylelin.androidutils:textColorPressed}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_textSize si.cylelin.androidutils:textSize}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapButton_textVerticalOffset si.cylelin.androidutils:textVerticalOffset}</code></td><td></td></tr>
           </table>
           @see #BitmapButton_disabledImage
           @see #BitmapButton_fontName
           @see #BitmapButton_normalImage
           @see #BitmapButton_pressedImage
           @see #BitmapButton_scaleBitmap
           @see #BitmapButton_text
           @see #BitmapButton_textColor
           @see #BitmapButton_textColorDisabled
           @see #BitmapButton_textColorPressed
           @see #BitmapButton_textSize
           @see #BitmapButton_textVerticalOffset
         */
        public static final int[] BitmapButton = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009,0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#disabledImage}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:disabledImage
        */
        public static final int BitmapButton_disabledImage = 3;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#fontName}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:fontName
        */
        public static final int BitmapButton_fontName = 0;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#normalImage}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:normalImage
        */
        public static final int BitmapButton_normalImage = 1;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#pressedImage}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:pressedImage
        */
        public static final int BitmapButton_pressedImage = 2;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#scaleBitmap}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:scaleBitmap
        */
        public static final int BitmapButton_scaleBitmap = 10;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#text}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:text
        */
        public static final int BitmapButton_text = 4;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#textColor}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:textColor
        */
        public static final int BitmapButton_textColor = 7;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#textColorDisabled}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:textColorDisabled
        */
        public static final int BitmapButton_textColorDisabled = 9;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#textColorPressed}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:textColorPressed
        */
        public static final int BitmapButton_textColorPressed = 8;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#textSize}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), and mm (millimeters).

<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:textSize
        */
        public static final int BitmapButton_textSize = 5;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#textVerticalOffset}
          attribute's value can be found in the {@link #BitmapButton} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as <code>"14.5sp"</code>.
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size),
in (inches), and mm (millimeters).

<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:textVerticalOffset
        */
        public static final int BitmapButton_textVerticalOffset = 6;
        /** Attributes that can be used with a BitmapRadioButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BitmapRadioButton_associatedControl si.cylelin.androidutils:associatedControl}</code></td><td></td></tr>
           <tr><td><code>{@link #BitmapRadioButton_groupName si.cylelin.androidutils:groupName}</code></td><td></td></tr>
           </table>
           @see #BitmapRadioButton_associatedControl
           @see #BitmapRadioButton_groupName
         */
        public static final int[] BitmapRadioButton = {
            0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#associatedControl}
          attribute's value can be found in the {@link #BitmapRadioButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:associatedControl
        */
        public static final int BitmapRadioButton_associatedControl = 1;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#groupName}
          attribute's value can be found in the {@link #BitmapRadioButton} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:groupName
        */
        public static final int BitmapRadioButton_groupName = 0;
        /** Attributes that can be used with a TextViewEx.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TextViewEx_fontName si.cylelin.androidutils:fontName}</code></td><td></td></tr>
           <tr><td><code>{@link #TextViewEx_htmlText si.cylelin.androidutils:htmlText}</code></td><td></td></tr>
           </table>
           @see #TextViewEx_fontName
           @see #TextViewEx_htmlText
         */
        public static final int[] TextViewEx = {
            0x7f010000, 0x7f01000b
        };
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#fontName}
          attribute's value can be found in the {@link #TextViewEx} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:fontName
        */
        public static final int TextViewEx_fontName = 0;
        /**
          <p>This symbol is the offset where the {@link si.cylelin.androidutils.R.attr#htmlText}
          attribute's value can be found in the {@link #TextViewEx} array.


          <p>Must be a reference to another
            resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
            or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr name si.cylelin.androidutils:htmlText
        */
        public static final int TextViewEx_htmlText = 1;
    };
}
