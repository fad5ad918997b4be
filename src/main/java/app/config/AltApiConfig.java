/*
 * Supplies fixed values for the callback.ApiConfig contract: four SDK key strings and two endpoint
 * URLs, each returned unchanged by its matching getter. The fields have no access modifier, so
 * other code in app.config can reassign them before they are read.
 */
package app.config;

public class AltApiConfig implements callback.ApiConfig {

    String sdkKeyOne = "SDK_KEY_PLACEHOLDER_1";
    String sdkKeyTwo = "SDK_KEY_PLACEHOLDER_2";
    String sdkKeyThree = "SDK_KEY_PLACEHOLDER_3";
    String sdkKeyFour = "SDK_KEY_PLACEHOLDER_4";

    /**
     * Both URLs use the same path and query layout and differ only in host, fromType and vendorId.
     */
    String apiUrlPrimary = "http://api.service.example/app/open/open.do?ACID=2075&VERS=1.0&fromType=1128&vendorId=8221&userId=-1";
    String apiUrlBackup = "http://api.backup.example/app/open/open.do?ACID=2075&VERS=1.0&fromType=1149&vendorId=8000&userId=-1";

    @Override
    public String getSdkKeyOne() {
        return sdkKeyOne;
    }

    @Override
    public String getSdkKeyTwo() {
        return sdkKeyTwo;
    }

    @Override
    public String getSdkKeyThree() {
        return sdkKeyThree;
    }

    @Override
    public String getSdkKeyFour() {
        return sdkKeyFour;
    }

    @Override
    public String getApiUrlBackup() {
        return apiUrlBackup;
    }

    @Override
    public String getApiUrlPrimary() {
        return apiUrlPrimary;
    }

}
