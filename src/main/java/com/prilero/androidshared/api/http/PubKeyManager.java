/*
 * Checks a server's TLS certificate chain in two stages. First the platform's default X.509 trust
 * managers validate the chain as usual. Then the leaf certificate's RSA public key is
 * Base64-encoded and compared with a pinned key string. The constructor picks the pinned key once,
 * from six embedded strings, based on whether the given domain matches the admin portal URL
 * resource and which build state MMPrefs reports. As an X509TrustManager, an instance can be given
 * to an SSL context, where checkServerTrusted does all the verification.
 */
package com.prilero.androidshared.api.http;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.jallalio.courier.root.R;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.utils.MMPrefs;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Used in SSL Pinning Process.
 */
@SuppressLint("Assert")
public final class PubKeyManager implements X509TrustManager {

    private static final String TAG = "PubKeyManager";
    /**
     * Per-instance pin set by the constructor. It must be Base64 text on a single line, because
     * checkServerTrusted compares it, ignoring case, with the leaf key encoded that way.
     */
    private String PUB_KEY = null;
    /**
     * Pinned keys for any domain other than the admin portal, one per build state. Each literal is
     * split into concatenated pieces, so an edit must keep the joined text free of spaces and line
     * breaks or it can never match the encoding built in checkServerTrusted.
     */
    private static String MWProductionPubKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzQhY/shsD3aSZGKhbnt4YqO5FxkBLHiVMZE2NH75"
                    +
                    "NZbI88fztkKML/M+ZJ8X0FR7IRyIoq49nXzRnTx79UDNZ3jTZjWRKRhGeJGzx/XTVT/duZbbRmHZ7+GNdNb5B"
                    +
                    "yaAWVBHV/X7pLHJvdeTiHctP/cOYrrSuJJW8E0WrlWbGcFRqXHuKE54HKfuZz5byGI8o9o/IakcoDYHErPSnhh"
                    + "zqc4JuKUWWcylrb/n+A4RMoYmX7sfRzMQOVbuy+i8Ucy7MwpXgroFqNz/q6eqSMP2PGk3vokxZ+"
                    + "0eskzzdX2nZVQlQD7h6d0bntLQARB8+jbrjYN04jOqp9EgKNDZOH2zTQIDAQAB";
    private static String MWBetaPubKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsLiPSZ/BaFe05Xt7MksOoPS9tH102hnbFZ7CwlWF"
                    +
                    "9ZGOE9J/ZIZXi1fmFZ0oEvOg0jW5Xnhnv7D6hMemtWPI7/RzAtzcVP5i0SJV/xPrU1rhGulLEJ/rsJYKc7sRNBLd"
                    +
                    "zxi7yFBP7NnXCxkhfYMMvarJJCo7UTHLZA2a8v/rnFhwbqlwEln3kk4874qQdxqed65OiCSwUcudfmg4Yqpo"
                    +
                    "EGnvkF80UcP19Ry3b4/jXSCeqWV5e2okZGoxgw5L0OwFMfoH/60wnJUvfpZnVHLB3rhuekUuNo12zvdKoqx5r0HJg"
                    +
                    "IWF/fPPn69STP4ofoZ3VN62zeJXkB12jCepu6ShlQIDAQAB";
    private static String MWStagingPubKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzQhY/shsD3aSZGKhbnt4YqO5FxkBLHiVMZE2NH75N"
                    +
                    "ZbI88fztkKML/M+ZJ8X0FR7IRyIoq49nXzRnTx79UDNZ3jTZjWRKRhGeJGzx/XTVT/duZbbRmHZ7"
                    +
                    "+GNdNb5ByaAWVBHV/X7pLHJvdeTiHctP/cOYrrSuJJW8E0WrlWbGcFRqXHuKE54HKfuZz5byGI8o9o/IakcoDYHEr"
                    + "PSnhhzqc4JuKUWWcylrb/n+A4RMoYmX7sfRzMQOVbuy+i8Ucy7MwpXgroFqNz/q6eqSMP2PGk3vokxZ+0es"
                    + "kzzdX2nZVQlQD7h6d0bntLQARB8+jbrjYN04jOqp9EgKNDZOH2zTQIDAQAB";
    /**
     * Pinned keys used only when the domain equals the url_adminportal string resource, again one
     * per build state.
     */
    private static String ADMProductionPubKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtHLM6AgHB0rXEc2hi3kt0AH+7z4z2VIIS1OdIaDCF"
                    +
                    "J3ymZv5KTokNdwDaedtJTfA+oO/8UjbAlRvTH5HmEDSPB1qg4CFc8hbUyUt5HUErXJSXmygrciwrcWJshZ"
                    +
                    "8im/k4XIwn+NIQHUdW3ihqoZ0TwXjeQDoMtqOct1TuzBH5Zi4mSRRg"
                    + "MaPxcp8qo"
                    +
                    "+E11UHU3r+7gzwmH1p+USvKMNjCTph/b5DcHGLsdkvxBmmmkjYMqwYqDvhgG1QY3MRqwxc/pYC4s2SbDjbW"
                    +
                    "EkRd5SpcsQV7hDG6P1ZWrlvfq2mVMeSW/n3V0y2MmTOcaigV42WrLITvLSVPrBUcTvy1EgDHwIDAQAB";
    private static String ADMBetaPubKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtd0WiTYGGmT/7q5R9ozpS8gJ2W7rfR9NU7HSBMe8PW"
                    +
                    "/AWbV7DTJbrCQhC4Hfp5RbUmRgQKqeJpMcF5bbEUEMMZe4XXoGuCmCW2e4gReVqgPaO4OgqnCcUQKlW"
                    +
                    "4egmhBfRNu9k0JevHTQAlztRTz/FsZW3zQcdAGNij3f6ylaHPyF8IzfxGbXT31SosueBVBLsGzLL085c"
                    +
                    "PVBntTB67aqqBVaepvx23pdyvloODRo7gZwOxzAk/KLFC+QE1FXJ2rNioZ+FKXYV8vh9xxXJjmUNyI5" +
                    "+V2am6NdhuwvK52nYph9kKNkG/Ol2pseiOPlr7+RFc4MGJ0dtPu6bTB12NDgHQIDAQAB";
    private static String ADMStagingPubKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzQhY/shsD3aSZGKhbnt4YqO5FxkBLHiVMZE2NH75N"
                    +
                    "ZbI88fztkKML/M+ZJ8X0FR7IRyIoq49nXzRnTx79UDNZ3jTZjWRKRhGeJGzx/XTVT/duZbbRmHZ7"
                    +
                    "+GNdNb5ByaAWVBHV/X7pLHJvdeTiHctP/cOYrrSuJJW8E0WrlWbGcFRqXHuKE54HKfuZz5byGI8o9o/IakcoDYHEr"
                    + "PSnhhzqc4JuKUWWcylrb/n+A4RMoYmX7sfRzMQOVbuy+i8Ucy7MwpXgroFqNz/q6eqSMP2PGk3vokxZ+0es"
                    + "kzzdX2nZVQlQD7h6d0bntLQARB8+jbrjYN04jOqp9EgKNDZOH2zTQIDAQAB";

    /**
     * The pin is chosen and stored per instance; a build state that is none of
     * production, beta or staging leaves it null.
     */
    public PubKeyManager(String UrlDomain) {
        // The comparison ignores case but otherwise needs the exact text stored in the resource.
        // Any other value, such as a subdomain or a value with a trailing slash, falls through to
        // the second set of keys.
        if (UrlDomain.equalsIgnoreCase(
                ApplicationManager.getAppContext().getResources().getString(R.string.url_adminportal))) {
            // Production is tested before beta and beta before staging, so if more than one check
            // were true the earlier one would win.
            if (MMPrefs.BUILD_STATE.isProduction()) {
                PUB_KEY = ADMProductionPubKey;
            } else if (MMPrefs.BUILD_STATE.isBeta()) {
                PUB_KEY = ADMBetaPubKey;
            } else if (MMPrefs.BUILD_STATE.isStaging()) {
                PUB_KEY = ADMStagingPubKey;
            }
        } else {
            if (MMPrefs.BUILD_STATE.isProduction()) {
                PUB_KEY = MWProductionPubKey;
            } else if (MMPrefs.BUILD_STATE.isBeta()) {
                PUB_KEY = MWBetaPubKey;
            } else if (MMPrefs.BUILD_STATE.isStaging()) {
                PUB_KEY = MWStagingPubKey;
            }
        }

    }

    @Override
    @SuppressLint("Assert")
    public void checkServerTrusted(final X509Certificate[] chain,
                                   final String authType) throws CertificateException {
        // Each assert runs only when the runtime enables assertions; the explicit check after it
        // is what enforces the rule in normal runs.
        assert (chain != null);
        if (chain == null) {
            throw new IllegalArgumentException(
                    "checkServerTrusted: X509Certificate array is null");
        }

        assert (chain.length > 0);
        if (!(chain.length > 0)) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        assert (authType != null && authType.equalsIgnoreCase("RSA") || authType
                .equalsIgnoreCase("ECDHE_RSA"));
        // Only the key-exchange types "RSA" and "ECDHE_RSA" pass, in any letter case. For example,
        // "ECDHE_ECDSA" is rejected here before any chain validation happens.
        if (authType == null || !authType.equalsIgnoreCase("RSA")
                && !authType.equalsIgnoreCase("ECDHE_RSA")) {
            throw new CertificateException(
                    "checkServerTrusted: AuthType is not ECDHE_RSA");
        }

        // Perform customary SSL/TLS checks
        TrustManagerFactory tmf;
        try {
            // Initialising the factory with a null KeyStore makes it use the platform's default
            // trusted CA store. The chain must therefore still be valid and rooted in a
            // system-trusted CA before the pin is even looked at.
            tmf = TrustManagerFactory
                    .getInstance("X509");
            tmf.init((KeyStore) null);

            // Every manager the factory returns must accept the chain; the first one that throws
            // ends the check.
            for (final TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain,
                        authType);
            }
        } catch (final Exception e) {
            // Any failure, including an unchecked one from the cast above, is wrapped so that
            // callers only ever see a CertificateException from this stage.
            throw new CertificateException(e);
        }

        // Only the leaf certificate, chain[0], is pinned; intermediate and root keys are never
        // compared. The cast requires the leaf key to be RSA.
        final RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
        // Base64.DEFAULT breaks its output into lines and ends it with a newline, so every newline
        // is removed to get one continuous string comparable with the stored pin.
        final String base64Encoded = Base64.encodeToString(
                pubkey.getEncoded(), Base64.DEFAULT).replace("\n", "");
        // Pin it!
        final boolean expected = PUB_KEY
                .equalsIgnoreCase(base64Encoded);
        assert (expected);

        // The exception message carries both the expected and the received encoding, which shows
        // which key the server actually presented.
        if (!expected) {
            throw new CertificateException(
                    "checkServerTrusted: Expected public key: " + PUB_KEY
                            + ", got public key:" + base64Encoded);
        }

    }

    @Override
    public void checkClientTrusted(final X509Certificate[] xcs,
                                   final String string) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
