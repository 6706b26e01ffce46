/*
 * Builds per-widget preference key names by putting the app widget id into a fixed pattern, e.g.
 * id 42 gives "SearchWord-42", so each widget's settings are stored separately.
 */
package jp.lanmezo.android.prcm.widget;

/** Widget毎の設定を保存するPreferenceのキー。WidgetIDごとに別のキーになる。 */
final class PreferenceKey {
    private static final String UPDATE_RATE_SECONDS_PATTERN = "UpdateRateSeconds-%d";
    private static final String CONTROLS_ACTIVE_FIELD_PATTERN = "ControlsActive-%d";
    private static final String PAUSED_FIELD_PATTERN = "Paused-%d";
    private static final String WIDGET_TYPE_PATTERN = "WidgetType-%d";
    private static final String SEARCH_WORD_PATTERN = "SearchWord-%d";

    private PreferenceKey() {
    }

    /**
     * Read by the search task and removed on deletion. The other getters follow the same
     * one-key-per-id rule.
     */
    static String getSearchWordKey(int appWidgetId) {
        return String.format(SEARCH_WORD_PATTERN, appWidgetId);
    }

    static String getUpdateRateSecondsKey(int appWidgetId) {
        return String.format(UPDATE_RATE_SECONDS_PATTERN, appWidgetId);
    }

    static String getControlsActiveFieldKey(int appWidgetId) {
        return String.format(CONTROLS_ACTIVE_FIELD_PATTERN, appWidgetId);
    }

    static String getPausedFieldKey(int appWidgetId) {
        return String.format(PAUSED_FIELD_PATTERN, appWidgetId);
    }

    static String getWidgetTypeKey(int appWidgetId) {
        return String.format(WIDGET_TYPE_PATTERN, appWidgetId);
    }

}
