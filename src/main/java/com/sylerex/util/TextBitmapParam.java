package com.sylerex.util;

/**
 * This is a plain parameter holder for building a text bitmap. None of the setters checks its
 * input, so sizes, colors and nulls are stored as given and any validation is left to the code
 * that reads them.
 */
public class TextBitmapParam {
    /**
     * This is a boxed Boolean, so it can be null if it is set that way. Code that unboxes it would
     * then throw a NullPointerException.
     */
    public Boolean mMultiline; //啟用多行（只有SL_NONE狀態有作用）
    public int mColor;         //前景顏色
    public int mEraseColor;    //背景顏色
    public int mOutlineColor;  //文字框顏色
    public String mText;	    //準備轉換的文字
    public TextBitmap.Format mFmt; //畫面格式
    public int mBitmapWidth;   //Bitmap圖片寬
    public int mBitmapHeight;  //Bitmap圖片高
    public int mFontsize;	    //文字大小
    public TextBitmap.Style mStyle;    //字型
    public TextBitmap.SingleLineClip mLineClip;	//單行顯示方式
    /**
     * The defaults make these equal to the bitmap width and height, so a single line clips to the
     * whole bitmap unless it is changed.
     */
    public int mLineClipWidth; //多行顯示每行的寬度
    public int mLineClipHeight; //多行顯示每行的高度
    public TextBitmap.Align mAlign;    //文字對⬡軸
    public TextBitmap.VAlign mValign;  //文字垂直置⬡
    /**
     * This bold flag is independent of mStyle. The defaults set it to true even when the style is
     * NORMAL.
     */
    public Boolean mBlod;      //粗體

    //設定預設值
    private void defaultParam(int width,int height,int fontsize,String text)
    {
        // Every constructor calls this method first and then overrides some fields. Moving the
        // overrides before this call would let the defaults overwrite them.
        setBitmapWidth(width);	//圖片大小
        setBitmapHeight(height);
        setFontsize(fontsize);                  //文字大小
        setStyle(TextBitmap.Style.NORMAL);           //Style
        setLineClip(TextBitmap.SingleLineClip.FIT);   //單行顯示
        // The clip box reuses the bitmap size passed in. Changing the bitmap size later does not
        // update it.
        setLineClipWidth(width);
        setLineClipHeight(height);
        setAlign(TextBitmap.Align.CENTER);		      //對⬡軸
        setValign(TextBitmap.VAlign.VCENTER);         //垂直置⬡
        setBlod(true);                          //粗體
        setMultiline(false);                    //單行
        // Colors are 0xAARRGGBB. For example, 0xffffffff is opaque white text and 0xff000000 is an
        // opaque black outline.
        setColor(0xffffffff);                      //前景顏色
        setOutlineColor(0xff000000);            //文字框顏色
        setText(text);                          //文字
        // RGBA_4444 keeps 4 bits per channel, so each color above is reduced to 16 levels per
        // channel.
        setFormat(TextBitmap.Format.RGBA_4444);       //DEFAULT格式
        // The alpha byte is 00, so this erase color is fully transparent and the background shows
        // through. The RGB part is ignored while alpha is zero.
        setEraseColor(0x00ffffff);                 //背景色
    }

    /**
     * Constructor with 5 parameter
     *
     * @param width width of text bitmap size
     * @param height height of text bitmap size
     * @param fontSize text size
     * @param style Style ( NORMAL,BOLD,ITALIC,BOLD_ITALIC )
     * @param text Text that you want to show in bitmap
     */
    public TextBitmapParam(int width,int height,int fontSize,TextBitmap.Style style,String text)
    {
        defaultParam(width,height,fontSize,text);               //設定預設值
        // This replaces the NORMAL style set by defaultParam. All other fields keep their
        // defaults.
        setStyle(style);    //Style
    }

    /**
     * Constructor with 6 parameter
     *
     * @param width width of text bitmap size
     * @param height height of text bitmap size
     * @param fontSize text size
     * @param style Style ( NORMAL,BOLD,ITALIC,BOLD_ITALIC )
     * @param align Align ( LEFT,CENTER,RIGHT )
     * @param text Text that you want to show in bitmap
     */
    public TextBitmapParam(int width,int height,int fontSize,TextBitmap.Style style,TextBitmap.Align align,String text)
    {
        defaultParam(width,height,fontSize,text);               //設定預設值(內有填充Constructor前半)
        setStyle(style);    //Style
        // Only style and alignment differ from the defaults. The vertical alignment stays VCENTER.
        setAlign(align);				            //對⬡軸
    }

    /**
     * Constructor with 7 parameter
     *
     * @param width width of text bitmap size
     * @param height height of text bitmap size
     * @param fontSize text size
     * @param style Style ( NORMAL,BOLD,ITALIC,BOLD_ITALIC )
     * @param align Align ( LEFT,CENTER,RIGHT )
     * @param valign VAlign ( TOP,VCENTER,BOTTOM )
     * @param text Text that you want to show in bitmap
     */
    public TextBitmapParam(int width,int height,int fontSize,TextBitmap.Style style,TextBitmap.Align align,TextBitmap.VAlign valign,String text){
        defaultParam(width,height,fontSize,text);
        setStyle(style);
        setAlign(align);
        // These overrides come after defaultParam so the values passed in win over the defaults.
        setValign(valign);
    }


    /**
     * setMultiline (只有SL_NONE狀態有作用)
     *
     * @param multiline Boolean value of multiline
     */
    public void setMultiline(Boolean multiline) {
        mMultiline = multiline;
    }

    public Boolean getMultiline() {
        return mMultiline;
    }



    /**
     * setColor (font color)
     *
     * @param color int of font color ( 0xAARRGGBB )
     */
    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }


    /**
     * setEraseColor (Bitmap erase color)
     *
     * @param color int of erase color ( 0xAARRGGBB )
     */
    public void setEraseColor(int color) {
        mEraseColor = color;
    }

    public int getEraseColor() {
        return mEraseColor;
    }


    /**
     * setOutlineColor (Bitmap outline color)
     *
     * @param color int of outline color ( 0xAARRGGBB )
     */
    public void setOutlineColor(int color) {
        mOutlineColor = color;
    }

    public int getOutlineColor() {
        return mOutlineColor;
    }


    /**
     * setText
     *
     * @param text String of text set in bitmap
     */
    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    /**
     * setBlod
     *
     * @param blod Boolean value of blod
     */
    public void setBlod(Boolean blod)
    {
        mBlod = blod;
    }
    public Boolean getBlod(){
        return mBlod;
    }


    /**
     * setValign (垂直對⬡)
     *
     * @param valign VAlign ( TOP,VCENTER,BOTTOM )
     */
    public void setValign(TextBitmap.VAlign valign) {
        mValign = valign;
    }

    public TextBitmap.VAlign getValign() {
        return mValign;
    }


    /**
     * setAlign (水平對⬡)
     *
     * @param align Align ( LEFT,CENTER,RIGHT )
     */
    public void setAlign(TextBitmap.Align align)
    {
        mAlign = align;
    }

    public TextBitmap.Align getAlign() {
        return mAlign;
    }


    /**
     *setLineClipHeight
     *
     * @param lineClipHeight height of single line clip
     */
    public void setLineClipHeight(int lineClipHeight){
        mLineClipHeight = lineClipHeight;
    }

    public int getLineClipHeight(){
        return  mLineClipHeight;
    }


    /**
     *setLineClipWidth
     *
     * @param lineClipWidth width of single line clip
     */
    public void setLineClipWidth(int lineClipWidth){
        mLineClipWidth = lineClipWidth;
    }

    public int getLineClipWidth(){
        return  mLineClipWidth;
    }


    /**
     * setLineClip
     *
     * @param lineClip SingleLineClip (單行模式 NONE FIT ELLIPSISEND ELLIPSISMID)
     */
    public void setLineClip(TextBitmap.SingleLineClip lineClip){
        mLineClip = lineClip;
    }

    public TextBitmap.SingleLineClip getLineClip() {
        return mLineClip;
    }


    /**
     * setStyle
     *
     * @param style Style ( NORMAL,BOLD,ITALIC,BOLD_ITALIC )
     */
    public void setStyle(TextBitmap.Style style) {
        mStyle = style;
    }

    public TextBitmap.Style getStyle(){
        return mStyle;
    }


    /**
     * setFontsize
     *
     * @param fontsize text size
     */
    public void setFontsize(int fontsize) {
        mFontsize = fontsize;
    }

    public int getFontsize() {
        return mFontsize;
    }


    /**
     *setBitmapHeight
     *
     *@param bitmapHeight new height of bitmap
     */
    public void setBitmapHeight(int bitmapHeight){
        mBitmapHeight = bitmapHeight;
    }

    public int getBitmapHeight(){
        return mBitmapHeight;
    }


    /**
     * setBitmapWidth
     *
     * @param bitmapWidth width of bitmap
     */
    public void setBitmapWidth(int bitmapWidth) {
        mBitmapWidth = bitmapWidth;
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }


    /**
     * setFormat
     *
     * @param fmt bitmap format ( Format )
     */
    public void setFormat(TextBitmap.Format fmt) {
        mFmt = fmt;
    }

    public TextBitmap.Format getFormat() {
        return mFmt;
    }

}
