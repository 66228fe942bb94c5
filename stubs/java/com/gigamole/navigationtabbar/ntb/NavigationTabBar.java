/*
 * Stand-in for the NavigationTabBar widget (not served by any registry here): one tab a model,
 * showing its icon and title, and its badge once shown. A tap selects that page of the ViewPager,
 * and the pager's page changes reach the listener.
 */
package com.gigamole.navigationtabbar.ntb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends LinearLayout {
    private final List<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(List<Model> newModels) {
        models.clear();
        removeAllViews();
        for (int i = 0; i < newModels.size(); i++) {
            final int page = i;
            Model model = newModels.get(i);
            // Each model gets a plain TextView with its icon above its title, whereas the library
            // paints every tab itself on one view, with animations.
            model.tab = new TextView(getContext());
            model.tab.setGravity(Gravity.CENTER);
            model.tab.setTextColor(model.color);
            model.tab.setCompoundDrawablesWithIntrinsicBounds(null, model.icon, null, null);
            model.tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(page);
                    }
                }
            });
            model.updateTab();
            addView(model.tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            models.add(model);
        }
    }

    public List<Model> getModels() {
        return models;
    }

    public void setViewPager(ViewPager pager, int index) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        viewPager.setCurrentItem(index);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private final String title;
        private final String badgeTitle;
        private boolean badgeShown;
        private TextView tab;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
            badgeTitle = builder.badgeTitle;
        }

        public void showBadge() {
            badgeShown = true;
            updateTab();
        }

        private void updateTab() {
            if (tab != null) {
                // Here the badge is only text after the title: title "Cakes" with badge "New"
                // reads "Cakes (New)". The library draws the badge as a separate bubble instead.
                // Without a badge title, showBadge leaves the text as the bare title.
                tab.setText(badgeShown && badgeTitle != null ? title + " (" + badgeTitle + ")" : title);
            }
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title;
            private String badgeTitle;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder badgeTitle(String badgeTitle) {
                this.badgeTitle = badgeTitle;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
