/*
 * Collects a root view and part ids through a chaining Builder; build copies only the root view
 * into the ViewBinder.
 */
package com.brilavan.ad.nat;

import android.view.View;

/**
 * The ad's root view with the ids of its parts, for registerView.
 */
public class ViewBinder {
    /**
     * The only Builder value the built object keeps.
     */
    private View loayView;

    private ViewBinder(Builder builder) {
        this.loayView = builder.rootView;
    }

    public View getLoayView() {
        return loayView;
    }

    public static class Builder {
        private View rootView;
        /**
         * The id fields default to 0 and build never reads them, so none of them reach the
         * ViewBinder.
         */
        private int titleId;
        private int descId;
        private int iconImageId;
        private int mediaViewId;
        private int adFlagViewId;
        private int callToActionId;

        public Builder(View rootView) {
            this.rootView = rootView;
        }

        /**
         * Returns this Builder so setters chain, as in new
         * Builder(root).titleId(a).descId(b).build().
         */
        public Builder titleId(int id) {
            this.titleId = id;
            return this;
        }

        public Builder descId(int id) {
            this.descId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            this.iconImageId = id;
            return this;
        }

        public Builder mediaViewId(int id) {
            this.mediaViewId = id;
            return this;
        }

        public Builder adFlagViewId(int id) {
            this.adFlagViewId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            this.callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
