/*
 * Supplies the same four SDK keys and two endpoint URLs as AltApiConfig in this package, each
 * returned unchanged by its getter. Here the fields are private and no setters exist, so only this
 * class could change them.
 */
package app.config;

public class DefaultApiConfig implements callback.ApiConfig {

    private String sdkKeyOne = "SDK_KEY_PLACEHOLDER_1";
    private String sdkKeyTwo = "SDK_KEY_PLACEHOLDER_2";
    private String sdkKeyThree = "SDK_KEY_PLACEHOLDER_3";
    private String sdkKeyFour = "SDK_KEY_PLACEHOLDER_4";
    /**
     * Callers choose between primary and backup themselves; this class only hands back both
     * strings.
     */
    private String apiUrlPrimary = "http://api.service.example/app/open/open.do?ACID=2075&VERS=1.0&fromType=1128&vendorId=8221&userId=-1";
    private String apiUrlBackup = "http://api.backup.example/app/open/open.do?ACID=2075&VERS=1.0&fromType=1149&vendorId=8000&userId=-1";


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
