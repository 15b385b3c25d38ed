/*
 * Shows one menu entry as a support-library fragment with a bullet image, a title and an optional
 * summary. Title, summary, summary highlighting and a starting state are read from layout
 * attributes in onInflate and held in fields. onViewCreated then binds the views, fills them from
 * those fields and ends with setState. setState maps states 0, 1 and 2 to the bullet image,
 * colours, margins and summary visibility. The listener comes from the host activity or parent
 * fragment on attach, and clicks on the root go to an ItemClickListener built with this fragment.
 */
package com.pelvorix.android.qwas;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LightMenuItem extends Fragment {

    /**
     * Set in onAttach from the activity or the parent fragment; attaching fails if neither
     * provides one.
     */
    MenuItemListener listener;

    private RelativeLayout rootView;
    private ImageView bulletView;
    private TextView titleView;
    private TextView summaryView;

    private String title;
    private String summary;
    private boolean summaryHighlighted;

    /**
     * 0 disabled, 1 enabled, 2 checked; kept so that onViewCreated can apply a value read in
     * onInflate before the views existed.
     */
    int state;

    /**
     * rootView is only assigned in onViewCreated; GONE also removes the item's space from the
     * layout.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Like the other setters, this needs the views bound by onViewCreated. Values other than 0, 1
     * and 2 are stored but change no view.
     */
    public void setState(int newState) {
        state = newState;

        switch (state) {
            case 0: // Disabled
            {
                // Plain bullet
                bulletView.setImageResource(R.drawable.bullet);
                bulletView.setColorFilter(getResources().getColor(R.color.launcher_font_disabled));

                // Title disabled
                titleView.setTextColor(getResources().getColor(R.color.launcher_font_disabled));

                // Summary hidden
                summaryView.setVisibility(View.GONE);

                break;
            }

            case 1: // Enabled
            {
                // Plain bullet
                bulletView.setImageResource(R.drawable.bullet);
                bulletView.setColorFilter(getResources().getColor(R.color.launcher_font_hl));

                // Title normal
                titleView.setTextColor(getResources().getColor(R.color.launcher_font));

                // Show summary
                if (summary != null && !summary.isEmpty()) {
                    summaryView.setVisibility(View.VISIBLE);
                }

                break;
            }

            case 2: // Checked
            {
                // Checked bullet
                bulletView.setImageResource(R.drawable.checked);
                bulletView.setColorFilter(getResources().getColor(R.color.launcher_font));

                // Halve the bullet's top margin
                final RelativeLayout.LayoutParams bulletParams = (RelativeLayout.LayoutParams) bulletView.getLayoutParams();
                // Halves the layout's margin, so setting state 2 again leaves the bullet in place.
                // States 0 and 1 leave this margin and the title margin as they are.
                bulletParams.topMargin = getResources().getDimensionPixelSize(R.dimen.launcher_bullet_margin) / 2;
                bulletView.setLayoutParams(bulletParams);

                // Force title to use normal color
                titleView.setTextColor(getResources().getColor(R.color.launcher_font));

                // Reposition title
                final RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                titleParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.launcher_checked_margin_right);
                titleView.setLayoutParams(titleParams);

                //Hide summary
                summaryView.setVisibility(View.GONE);

                break;
            }
        }
    }

    /**
     * Visibility follows the text alone, not the state, so a non-empty summary is shown even in
     * state 0 or 2.
     */
    public void setSummary(String newSummary) {
        summary = newSummary;
        summaryView.setText(summary);
        if (summary != null && !summary.isEmpty()) {
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String newTitle) {
        title = newTitle;
        titleView.setText(title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Instantiate listener
        if (activity instanceof MenuItemListener) {
            listener = (MenuItemListener) activity;
        } else if (getParentFragment() instanceof MenuItemListener) {
            listener = (MenuItemListener) getParentFragment();
        } else {
            throw new IllegalArgumentException(activity + " must implement interface " + MenuItemListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.light_menu_item, container, false);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // Get parameters from view definition
        TypedArray typedArray = activity.obtainStyledAttributes(attrs, Styleables.LightMenuItem);
        try {
            // Reads indices 0 to 3 of Styleables.LightMenuItem. Missing strings come back null,
            // the flag defaults to false and the state defaults to 1 (enabled).
            title = typedArray.getString(0);
            summary = typedArray.getString(1);
            summaryHighlighted = typedArray.getBoolean(2, false);
            state = typedArray.getInteger(3, 1);
        } finally {
            // recycle sits in finally, so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Instantiate views
        rootView = (RelativeLayout) view.findViewById(R.id.lmi_root);
        rootView.setOnClickListener(new ItemClickListener(this));
        bulletView = (ImageView) view.findViewById(R.id.lmi_bullet);
        bulletView.setColorFilter(getResources().getColor(R.color.launcher_font));
        titleView = (TextView) view.findViewById(R.id.lmi_title);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.launcher_font));
        summaryView = (TextView) view.findViewById(R.id.lmi_summary);
        summaryView.setText(summary);
        if (summaryHighlighted) {
            summaryView.setTextColor(getResources().getColor(R.color.launcher_font_hl));
        } else {
            summaryView.setTextColor(getResources().getColor(R.color.launcher_font));
        }
        // The summary is hidden here, before setState runs, because state 1 only ever makes it
        // visible.
        if (summary == null || summary.isEmpty()) {
            summaryView.setVisibility(View.GONE);
        }

        // Set initial state
        setState(state);

        super.onViewCreated(view, savedInstanceState);
    }
}
