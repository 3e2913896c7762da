package com.branerix.android.commonui.tooltip;

import static com.branerix.android.commonui.tooltip.CUITooltipConfig.Direction.EAST;
import static com.branerix.android.commonui.tooltip.CUITooltipConfig.Direction.NORTH;
import static com.branerix.android.commonui.tooltip.CUITooltipConfig.Direction.SOUTH;
import static com.branerix.android.commonui.tooltip.CUITooltipConfig.Direction.WEST;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.core.uicomponents.CUITriangleView;
import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.tooltip.CUITooltipConfig.Direction;

/**
 * Soho tooltip displays on the parent view starting with the most ideal direction in a deterministic order, if possible.
 * If it cannot fit properly in any direction, we default to use the north direction.
 */
public class CUISohoTooltipController implements CUIITooltipController {

    @Override
    public CUIViewBasedTooltip createAndScheduleTooltip(@NonNull CUITooltipConfig config) {
        CUIViewBasedTooltip tooltip = createTooltip(config);
        tooltip.schedule(config.getDelay(), config.getDuration());
        return tooltip;
    }

    @Override
    public CUIViewBasedTooltip createTooltip(@NonNull CUITooltipConfig config) {

        // if no direction fits, fall back to NORTH with hidden arrow
        View views = null;
        boolean useFallback = false;

        //setup external properties
        final Context context = config.getParent().getContext();
        final Resources resources = context.getResources();
        final LayoutInflater inflater = LayoutInflater.from(context);

        // set up data
        Direction direction = config.getArrowDirection();

        // no direction defined, use NORTH with hidden arrow
        if(direction == null){
            direction = NORTH;
            useFallback = true;
        }

        //calculate text layout constraints
        String text = config.getText();
        Paint textPaint = new Paint();
        // Only the text size is set on this Paint, so the width is an estimate of one unwrapped
        // line.
        textPaint.setTextSize(resources.getDimension(R.dimen.tooltip_text_size));
        float textWidth = textPaint.measureText(text);

        //if too big, manually set max width
        Integer maxTextWidth = null; //handles if not set
        float maxWidth = resources.getDimension(R.dimen.tooltip_max_width);
        // Width is fixed only when a single line would exceed the maximum; otherwise maxTextWidth
        // stays null and the text is kept to one line.
        if(textWidth > maxWidth) {
            maxTextWidth = (int)maxWidth;
        }

        // try each direction in enum order, starting with the preferred one
        Direction[] directions = Direction.values();

            // The preferred direction is always one of values(), so this loop always assigns views
            // before the code below dereferences it.
            fallbackLoop:
            for (int i = 0; i < Direction.values().length; i++) {
                if (direction == directions[i]) {
                    // j runs from i to i + length - 1 and wraps, so with four constants and the
                    // preferred one at index 2 the order tried is 2, 3, 0, 1.
                    for (int j = i; j < directions.length + i; j++) {
                        Direction potentialDir = directions[j >= directions.length ? j - directions.length : j];

                        // obtain the drawable and text configuration for this direction
                        // Each attempt inflates a fresh view; a rejected one is never attached to
                        // the parent.
                        views = getTooltipForDirection(inflater, config.getParent(), potentialDir,
                                getPosition(config, potentialDir), text, maxTextWidth, false);

                        if (views != null) {
                            break fallbackLoop;
                        }
                    }

                    // fail for all directions, use the NORTH direction
                    views = getTooltipForDirection(inflater, config.getParent(), NORTH,
                            getPosition(config, NORTH), text, maxTextWidth, true);
                    useFallback = true;
                    break fallbackLoop;
                }
            }

        //set colors and bgs according to type
        int backgroundColor;
        int textColor;

        switch (config.getType()) {
            case INFO:
                // These are theme attribute ids, not colours; they are resolved against the
                // context theme below.
                backgroundColor = R.attr.infoTooltipBackgroundColor;
                textColor = R.attr.infoTooltipTextColor;
                break;
            case ERROR:
                backgroundColor = R.attr.errorTooltipBackgroundColor;
                textColor = R.attr.errorTooltipTextColor;
                break;
            case WARNING:
                backgroundColor = R.attr.warningTooltipBackgroundColor;
                textColor = R.attr.warningTooltipTextColor;
                break;
            default:
                backgroundColor = R.attr.defaultTooltipBackgroundColor;
                textColor = R.attr.defaultTooltipTextColor;
                break;
        }

        int triColor = CUIUtils.INSTANCE.getColorFromTheme(context, backgroundColor);
        TextView textView = views.findViewById(R.id.tooltip_text);
        textView.setTextColor(CUIUtils.INSTANCE.getColorFromTheme(context, textColor));

        //colour background and border
        GradientDrawable shape = (GradientDrawable)textView.getBackground().mutate();
        shape.setColor(triColor);

        // The stroke uses the fill colour, so the border is the same colour as the body.
        shape.setStroke(Math.round(resources.getDimension(R.dimen.tooltip_stroke)), triColor);
        textView.setBackground(shape);

        //colour arrow if drawn
        CUITriangleView arrowView = views.findViewById(R.id.tooltip_arrow);

        if(useFallback){
            // The clamped fallback position may not line up with the anchor, so no arrow is shown.
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setColor(triColor);
        }

        return new CUIViewBasedTooltip(views, config);
    }

    private Point getPosition(CUITooltipConfig config, CUITooltipConfig.Direction direction) {
        return config.calculatePositionAccordingToAnchor(direction);
    }

    /**
     * We automatically produce the required tooltip depending on our internal direction layout
     * and check the size restraints after obtaining measurements
     * @param direction requested direction
     * @param position requested position
     * @param parent the parent used for inflation and as size constraint
     * @return the positioned tooltip view, or null if it does not fit in this direction
     */
    private static View getTooltipForDirection(LayoutInflater inflater, ViewGroup parent, CUITooltipConfig.Direction direction, Point position, CharSequence text, @Nullable Integer maxTextWidth, boolean fallback){

        final Resources resources = parent.getContext().getResources();
        int layout = getLayoutForDirection(direction);

        View views =  inflater.inflate(layout, parent, false);

        //set text
        TextView textView = views.findViewById(R.id.tooltip_text);
        textView.setText(text);

        //apply max space restraints if required
        if(maxTextWidth != null){
            // A fixed width lets long text wrap instead of being cut to one line.
            textView.getLayoutParams().width = maxTextWidth;
        } else {
            textView.setMaxLines(1);
        }

        //obtain measurements, we use parent's size as constraint
        views.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED));


        //simple unadjusted translation positioning
        int translationX = Math.round(position.x + (views.getMeasuredWidth() * direction.directionX));
        int translationY = Math.round(position.y + (views.getMeasuredHeight() * direction.directionY));

        if(fallback){
            // min keeps the right edge inside and max then keeps the left edge at or past 0; if
            // the tooltip is wider than the parent, 0 wins.
            views.setX(Math.max(Math.min(parent.getWidth() - views.getMeasuredWidth(), translationX), 0));
            views.setY(Math.max(Math.min(parent.getHeight() - views.getMeasuredHeight(), translationY), 0));
            return views;
        }

        //check for out of bounds
        int leftDiff = translationX + views.getMeasuredWidth() - parent.getWidth();
        int topDiff = translationY + views.getMeasuredHeight() - parent.getHeight();

        //try adjust x
        if(leftDiff > 0){ //we are out of bounds
            // Only NORTH and SOUTH arrows sit on a horizontal edge and can slide sideways, by at
            // most half the width minus the triangle's long side: width 200 and triangle 20 allow
            // 90.
            if((direction == NORTH || direction == SOUTH) && leftDiff <= (views.getMeasuredWidth() - resources.getDimension(R.dimen.tooltip_triangle_long)) / 2){
                //try shift to another position, provided there is still space to shift
                if(translationX - leftDiff < 0){
                    return null;
                }
                translationX -= leftDiff;

                //need to shift the arrow as well
                ((ViewGroup.MarginLayoutParams)views.findViewById(R.id.tooltip_arrow).getLayoutParams()).leftMargin += leftDiff;

            } else {
                //cant shift and arrow would not look good if shifted anyways, skip this direction
                return null;
            }
        } else if (translationX < 0){
            // The tooltip must also be no wider than the parent, or moving it to 0 would only move
            // the overflow to the right.
            if((direction == NORTH || direction == SOUTH) && Math.abs(translationX) <= (views.getMeasuredWidth() - resources.getDimension(R.dimen.tooltip_triangle_long)) / 2 && views.getMeasuredWidth() <= parent.getWidth()){
                //shift arrow instead
                ((ViewGroup.MarginLayoutParams)views.findViewById(R.id.tooltip_arrow).getLayoutParams()).rightMargin += Math.abs(translationX);
                translationX = 0;
            } else {
                //cant shift and arrow would not look good if shifted anyways, skip this direction
                return null;
            }
        }

        //try adjust y
        if(topDiff > 0){ //we are out of bounds
            // The same rule applies vertically, limited to EAST and WEST, whose arrows sit on a
            // vertical edge.
            if((direction == EAST || direction == WEST) && topDiff <= (views.getMeasuredHeight() - resources.getDimension(R.dimen.tooltip_triangle_long)) / 2){
                //try shift to another position, provided there is still space to shift
                if(translationY - topDiff < 0){
                    return null;
                }
                translationY -= topDiff;

                //need to shift the arrow as well
                ((ViewGroup.MarginLayoutParams)views.findViewById(R.id.tooltip_arrow).getLayoutParams()).topMargin += topDiff;

            } else {
                //arrow would not look good if shifted anyways, skip this direction
                return null;
            }
        } else if (translationY < 0){
            // The tooltip must be no taller than the parent, or moving it to 0 would only move the
            // overflow to the bottom.
            if((direction == EAST || direction == WEST) && Math.abs(translationY) <= (views.getMeasuredHeight() - resources.getDimension(R.dimen.tooltip_triangle_long)) / 2 && views.getMeasuredHeight() <= parent.getHeight()){
                //shift arrow instead
                ((ViewGroup.MarginLayoutParams)views.findViewById(R.id.tooltip_arrow).getLayoutParams()).bottomMargin += Math.abs(translationY);
                translationY = 0;
            } else {
                //cant shift and arrow would not look good if shifted anyways, skip this direction
                return null;
            }
        }

        views.setX(translationX);
        views.setY(translationY);

        return views;
    }

    private static int getLayoutForDirection(CUITooltipConfig.Direction direction){
        int layout;
        switch (direction) {
            case NORTH:
                layout = R.layout.soho_tooltip_north;
                break;
            case EAST:
                layout = R.layout.soho_tooltip_east;
                break;
            case SOUTH:
                layout = R.layout.soho_tooltip_south;
                break;
            case WEST:
            // Any direction other than NORTH, EAST or SOUTH uses the west layout.
            default:
                layout = R.layout.soho_tooltip_west;
        }

        return layout;
    }
}
