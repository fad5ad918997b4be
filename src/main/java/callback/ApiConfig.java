package callback;

/**
 * The SDK keys and the two address-config URLs an app id is set up with.
 */
public interface ApiConfig {
    String getSdkKeyOne();

    String getSdkKeyTwo();

    String getSdkKeyThree();

    String getSdkKeyFour();

    String getApiUrlBackup();

    String getApiUrlPrimary();
}
