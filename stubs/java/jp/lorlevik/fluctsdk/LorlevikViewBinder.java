// Stand-in for the fluct SDK (jp.lorlevik.fluctsdk.LorlevikViewBinder): which layout and view ids
// a native ad is rendered into.
package jp.lorlevik.fluctsdk;

public class LorlevikViewBinder {

    final int layoutId;
    final int mainMediaLayoutId;
    final int titleId;
    final int descriptionId;
    final int iconId;
    final int callToActionLabelId;

    private LorlevikViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        mainMediaLayoutId = builder.mainMediaLayoutId;
        titleId = builder.titleId;
        descriptionId = builder.descriptionId;
        iconId = builder.iconId;
        callToActionLabelId = builder.callToActionLabelId;
    }

    public static class Builder {

        private final int layoutId;
        private int mainMediaLayoutId;
        private int titleId;
        private int descriptionId;
        private int iconId;
        private int callToActionLabelId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder setMainMediaLayoutId(int id) {
            mainMediaLayoutId = id;
            return this;
        }

        public Builder setTitleId(int id) {
            titleId = id;
            return this;
        }

        public Builder setDescriptionId(int id) {
            descriptionId = id;
            return this;
        }

        public Builder setIconId(int id) {
            iconId = id;
            return this;
        }

        public Builder setCallToActionLabelId(int id) {
            callToActionLabelId = id;
            return this;
        }

        public LorlevikViewBinder build() {
            return new LorlevikViewBinder(this);
        }
    }
}
