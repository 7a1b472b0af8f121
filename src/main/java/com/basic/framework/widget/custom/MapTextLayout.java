/*
 * Shows one key/value row. It inflates map_text_layout into itself with a row background, then
 * applies key text, value alignment, a next arrow, column weights and a divider. These come from
 * the map_text_layout XML attributes. The one-argument constructor skips them, so such a row has
 * no key, a left-aligned value, no arrow and unchanged weights, and its divider is hidden because
 * showDividers stays false. Setters afterwards change text, color, arrow and divider directly on
 * the child views.
 */
package com.basic.framework.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.basic.framework.R;

public class MapTextLayout extends LinearLayoutCompat {

    AppCompatTextView tvKey;
    AppCompatTextView tvValue;
    ImageView ivNext;
    View vLine;
    private LinearLayoutCompat view;
    private int left =0;
    /**
     * For valueShowType, 0 aligns the value left and any other value aligns it right.
     */
    private int right =1;
    private String key;
    private int valueTextType=left;
    private boolean showNextIcon;
    private String value;
    private float oneWeight;
    private float twoWeight;
    private boolean showDividers;

    public MapTextLayout(Context context){
        super(context);
        init();
    }

    public MapTextLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.map_text_layout, 0, 0);
        key=typedArray.getString(R.styleable.map_text_layout_key);
        valueTextType = typedArray.getInt(R.styleable.map_text_layout_valueShowType,left);
        showNextIcon = typedArray.getBoolean(R.styleable.map_text_layout_showNextIcon,false);
        oneWeight = typedArray.getFloat(R.styleable.map_text_layout_one_weight,0f);
        // In XML the value column defaults to weight 3 and the key column to 0, which leaves the
        // key weight from the layout file.
        twoWeight = typedArray.getFloat(R.styleable.map_text_layout_two_weight,3.0f);
        showDividers = typedArray.getBoolean(R.styleable.map_text_layout_show_dividers, true);
        // recycle comes after all reads, and init runs after it because init uses the fields read
        // here.
        typedArray.recycle();
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_row);
        // inflate with a root returns that root, so view is this layout itself.
        view = (LinearLayoutCompat) LayoutInflater.from(getContext()).inflate(R.layout.map_text_layout, this);
        tvKey = view.findViewById(R.id.tv_key);
        tvValue = view.findViewById(R.id.tv_value);
        ivNext = view.findViewById(R.id.iv_next);
        vLine= view.findViewById(R.id.v_line);
        ivNext.setVisibility(showNextIcon?VISIBLE:GONE);
        tvKey.setText(key);

        tvValue.setGravity(valueTextType==left? Gravity.LEFT|Gravity.CENTER_VERTICAL:Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        // Weights of 0 or less keep the values from map_text_layout.
        if(oneWeight>0) {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvKey.getLayoutParams();
            layoutParams.weight = oneWeight;
            tvKey.requestLayout();
        }

        if(twoWeight>0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvValue.getLayoutParams();
            layoutParams.weight = twoWeight;
            tvValue.requestLayout();
        }
        showDividers(showDividers);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void showDividers(boolean showDividers){
        this.showDividers=showDividers;
        if(!showDividers){
            // INVISIBLE keeps the divider's space, so the row height stays the same whether or not
            // it is drawn.
            vLine.setVisibility(INVISIBLE);
        }else {
            vLine.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the key from XML, not text set later through setKey.
     */
    public String getKey() { return key; }

    public void setValue(String value) {
        tvValue.setText(value);
    }

    public void setValue(SpannableString string){
        tvValue.setText(string);
    }

    public void setValue(StringBuilder value){
        tvValue.setText(value);
    }

    public void setKey(String  key){
        tvKey.setText(key);
    }

    public void setKey(StringBuilder key) {
        tvKey.setText(key);
    }

    public void setValueColor(int value) {
        // Takes a color resource id and resolves it, not a raw color value.
        tvValue.setTextColor(getResources().getColor(value));
    }

    public void setArrowVisibility(){
        ivNext.setVisibility(VISIBLE);
    }
    public void setArrowGone(){
        ivNext.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public String getValue() {
        return tvValue.getText().toString();
    }


}
