/*
 * Lays out its children as equal-width tab slots in one row, with a fixed span between them, and
 * marks the selected tab by disabling it. onMeasure gives each child a slot of (width −
 * span·(n+1))/n, and onLayout centres each child in its slot. setOnItemClickListener tags each
 * current child with its index and routes its clicks to onClick, which selects that child and then
 * notifies the listener. The listener must be set after the children are added, because only the
 * children present at that time get tags.
 */
package com.jalvedex.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.minetia.commonuilib.R;

public class TabBarViewGroup extends ViewGroup implements View.OnClickListener
{

    /**
     *  定义子组件的间距
     *  */
    private int span = 0;

    /**
     * Null until setOnItemClickListener is given a non-null listener.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener
    {
        /**
         * position is the index stored in the clicked child's tag.
         */
        void onItemClick(ViewGroup parent, View view, int position);
    }

    public TabBarViewGroup(Context context)
    {
        // Without attributes, span stays 0 and the slots touch.
        super(context);
    }

    public TabBarViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initFromAttr(context, attrs);
    }

    public TabBarViewGroup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initFromAttr(context, attrs);
    }

    private void initFromAttr(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tabBarViewGroup);

            // itemViewSpan is read as a dimension in pixels, truncated to int; it defaults to 0
            // when absent.
            span = (int) typedArray.getDimension(R.styleable.tabBarViewGroup_itemViewSpan, 0);

            // The TypedArray is recycled right after the single read.
            typedArray.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the height mode changes the result. Width is always the given size, whatever its
        // mode.
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() == 0)
        {
            // With no children, width is kept and height is 0 for wrap-content, or the given size
            // otherwise.
            setMeasuredDimension(widthSize, modeH == MeasureSpec.AT_MOST ? 0 : heightSize);
            return;
        }
        //计算单个孩子宽度
        int childWidth = (widthSize - span * (getChildCount() + 1)) / getChildCount();
        //开始测量孩子
        for (int i = 0; i < getChildCount(); i++)
        {
            // Example: width 1080, span 20 and four children give (1080 − 20·5)/4 = 245px per
            // slot.
            int childLayoutWidthMeasureSpec;
            int childLayoutHeightMeasureSpec;

            LayoutParams layoutParams = getChildAt(i).getLayoutParams();

            // WRAP_CONTENT may use up to the slot width and MATCH_PARENT gets exactly the slot
            // width. A fixed width is used exactly, even when it is wider than the slot.
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                childLayoutWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST);
            } else
            {
                childLayoutWidthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT ? childWidth : layoutParams.width, MeasureSpec.EXACTLY);
            }

            // Heights follow the same rules against the full height size, with padding not
            // subtracted.
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                childLayoutHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else
            {
                childLayoutHeightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT ? heightSize : layoutParams.height, MeasureSpec.EXACTLY);
            }

            // measureChild treats these specs as parent specs and combines them with the child's
            // own LayoutParams and this view's padding.
            measureChild(getChildAt(i), childLayoutWidthMeasureSpec, childLayoutHeightMeasureSpec);
        }

        // Wrap height is the tallest child, raised to the background's intrinsic height, plus
        // vertical padding, then capped. Example: children of 96 and 120, background 110 and
        // padding 8+8 give 136, then min(136, heightSize).
        if (modeH == MeasureSpec.AT_MOST)
        {
            int childHeight = 0;
            for (int i = 0; i < getChildCount(); i++)
            {
                if (getChildAt(i).getMeasuredHeight() > childHeight)
                {
                    childHeight = getChildAt(i).getMeasuredHeight();
                }
            }

            if (getBackground() != null)
            {
                // Drawables without a size, such as a ColorDrawable, report −1, so Math.max keeps
                // the child height.
                int backgroundHeight = getBackground().getIntrinsicHeight();

                childHeight = Math.max(childHeight, backgroundHeight);
            }

            int selfHeight = childHeight + getPaddingTop() + getPaddingBottom();

            setMeasuredDimension(widthSize, Math.min(selfHeight, heightSize));
        } else
        {
            // EXACTLY and UNSPECIFIED both take the given height as it is.
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        Log.v(this.getClass().getSimpleName(), "onLayout");
        // 每个孩子在自己的等分区域内水平、垂直居中
        for (int i = 0; i < getChildCount(); i++)
        {
            // Centre of slot i is span/2 + pitch·(i + ½), with pitch = (width − span)/n. Example:
            // width 1080, span 20, n 4 gives pitch 265. A 245px child at i=0 gets left (20 + 265 −
            // 245)/2 = 20, and at i=1 gets (20 + 795 − 245)/2 = 285.
            int left = (span + (((r - l) - span) / getChildCount()) * (2 * i + 1)
                    - getChildAt(i).getMeasuredWidth())
                    / 2;
            // The child is centred vertically, shifted by half of (paddingTop − paddingBottom).
            // Example: height 136, padding 8/8 and a 120px child give top 8.
            int top = (((b - t) + getPaddingTop() - getPaddingBottom())
                    - getChildAt(i).getMeasuredHeight()) / 2;

            getChildAt(i).layout(left, top, left + getChildAt(i).getMeasuredWidth(),
                    top + getChildAt(i).getMeasuredHeight());
        }
    }

    /**
     * The selected child is disabled and all others are enabled. An index outside 0…n−1 enables
     * every child.
     */
    public void selectItem(int index)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            if (i != index)
            {
                getChildAt(i).setEnabled(true);
            } else
            {
                getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * Passing null, when a listener was set before, resets every child's tag to −1 and removes its
     * click listener.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        if (onItemClickListener != null)
        {
            this.onItemClickListener = onItemClickListener;

            for (int i = 0; i < getChildCount(); i++)
            {
                // The tag holds the child's index, which onClick reads back as the position.
                getChildAt(i).setTag(i);
                getChildAt(i).setOnClickListener(this);
            }
        } else
        {
            if (this.onItemClickListener != null)
            {

                for (int i = 0; i < getChildCount(); i++)
                {
                    getChildAt(i).setTag(-1);
                    getChildAt(i).setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Android does not deliver clicks to disabled views, so tapping the already selected tab
        // does not reach this method. Selecting first means the listener already sees the new
        // enabled states.
        int index = (Integer) v.getTag();
        selectItem(index);

        if (onItemClickListener != null)
        {
            onItemClickListener.onItemClick(this, v, index);
        }
    }
}
