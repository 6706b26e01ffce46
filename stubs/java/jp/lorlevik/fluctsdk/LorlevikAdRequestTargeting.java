// Stand-in for the fluct SDK (jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting): request targeting.
package jp.lorlevik.fluctsdk;

public class LorlevikAdRequestTargeting {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
