/*
 * Plays the app's in-place upgrade from start to finish. The stub backend's file store serves a
 * package, and the backend answers the update check with its URL and MD5. The about screen's check
 * opens an UpgradeDialog whose button starts the download, and the test then waits for either the
 * install intent or the failure notification. Packages are built on the fly as zips with a
 * manifest entry, optionally jar-signed with a key made by keytool. The installed app's signature
 * is set to that key's certificate, and published objects are recorded so tearDown can remove them
 * and withdraw the offer.
 */
package im.yixin.family.ui.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;

import jdk.security.jarsigner.JarSigner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import im.yixin.family.R;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.TestApp;
import im.yixin.family.storage.StorageHelper;
import im.yixin.family.ui.common.widget.UpgradeDialog;
import im.yixin.stub.server.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * "Upgrade" in the dialog that the about screen's update check opens: the package the backend
 * offers is downloaded from its file store with progress, checked (MD5 and the app's signing key)
 * and handed to the installer through the FileProvider; a package that fails either check is
 * deleted, not installed, and the download notification says it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Object names put into the store by upgradeFromAbout, removed again in tearDown.
     */
    private final List<String> published = new ArrayList<>();
    private FileStore store;
    /**
     * Key whose certificate is planted as the app's signature, so packages signed with it pass the
     * signer check.
     */
    private KeyStore.PrivateKeyEntry releaseKey;

    @Before
    public void setUp() throws Exception {
        store = TestApp.backend().getFileStore();
        // External storage is reported as mounted, so code that checks its state sees it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.restart();
        // The installed app is signed with the release key, as on a device.
        releaseKey = newKey();
        // Replaces the signatures in Robolectric's package info for this app with the new key's
        // certificate, so the app compares downloads against a known key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(releaseKey.getCertificate().getEncoded())};
    }

    @After
    public void tearDown() throws Exception {
        // Withdrawing the offer keeps later update checks from seeing this upgrade.
        TestApp.backend().offerUpgrade(null);
        for (String object : published) {
            store.remove("release", object);
        }
    }

    /** The backend offers the package; the about screen checks for updates and "Upgrade" is tapped. */
    private void upgradeFromAbout(int version, byte[] apk, String md5) throws Exception {
        // Object names carry the version, so each package gets its own URL; version 171, for
        // example, is served at /release/family-171.apk on the store's port.
        String object = "family-" + version + ".apk";
        store.put("release", object, apk, "application/vnd.android.package-archive");
        published.add(object);
        TestApp.backend().offerUpgrade(User.UserPrepareResponse.newBuilder()
                .setCode(User.UserPrepareResponse.PrepareCode.UPGRADE).setVersion(version).setContent("Faster photos")
                .setUrl("http://127.0.0.1:" + store.getPort() + "/release/" + object).setMd5(md5).build());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        about.findViewById(R.id.check_upgrade).performClick();
        // The update check is asynchronous, so the test polls until the latest dialog is a showing
        // UpgradeDialog before clicking its button.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_btn).performClick();
    }

    @Test
    public void offeredPackageIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        TestApp.register("13900001711");
        // Signed with the release key and announced with its true MD5, so both checks can pass.
        byte[] apk = apk(releaseKey);

        upgradeFromAbout(171, apk, md5(apk));
        // The install intent is the signal that the download and the checks have finished.
        TestApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI from the app's FileProvider with read permission granted,
        // pointing at /apk/171.apk, and the file on disk must equal the served bytes exactly.
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("/apk/171.apk", install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(StorageHelper.ApkDir.getApkDir(), "171.apk").toPath()));
    }

    @Test
    public void packageWithAnotherMd5OrNotSignedWithTheAppsKeyIsRefused() throws Exception {
        TestApp.register("13900001712");
        byte[] signed = apk(releaseKey);
        byte[] unsigned = apk(null);

        // Each case fails one check: first a correctly signed package announced with a fixed MD5
        // instead of its own, then an unsigned package announced with its true MD5.
        upgradeFromAbout(172, signed, "0123456789abcdef0123456789abcdef");
        // The first failure notification is kept so that the second wait requires a different
        // notification object.
        Notification refused = awaitFailed(null);
        assertNotInstalled(172);
        upgradeFromAbout(173, unsigned, md5(unsigned));
        awaitFailed(refused);
        assertNotInstalled(173);

        // The refusal notification shows a determinate progress bar at 100, and its content intent
        // is an immutable PendingIntent.
        assertEquals(100, refused.extras.getInt(Notification.EXTRA_PROGRESS));
        assertFalse(refused.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertTrue(refused.contentIntent.isImmutable());
    }

    /** The download notification once it says the download failed (a new one, not {@code before}). */
    private Notification awaitFailed(final Notification before) throws Exception {
        // Polls the notification with id 256 until it is a new object whose text equals
        // R.string.upgrade_error; comparing by reference with before stops the previous failure
        // from ending the wait.
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final String failed = app.getString(R.string.upgrade_error);
        TestApp.await(() -> {
            Notification shown = shadowOf(manager).getNotification(256);
            return shown != null && shown != before && failed.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        return shadowOf(manager).getNotification(256);
    }

    private void assertNotInstalled(int version) {
        // Neither the version's apk file nor any started activity may remain;
        // getNextStartedActivity also empties the queue slot it reads.
        assertFalse(new File(StorageHelper.ApkDir.getApkDir(), version + ".apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A release key made by keytool. */
    private static KeyStore.PrivateKeyEntry newKey() throws Exception {
        // Runs the JDK's keytool to make an RSA 2048-bit key pair in a temporary PKCS12 store,
        // with store and key password both set to release, then loads that entry back.
        File keystore = new File(Files.createTempDirectory("release").toFile(), "release.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "release", "-alias", "release",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Family").redirectErrorStream(true).start();
        // Reading the merged output to its end lets the process exit without blocking on a full
        // pipe before waitFor.
        readAll(keytool.getInputStream());
        // Exit code 0 means keytool wrote the keystore.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "release".toCharArray());
        }
        return (KeyStore.PrivateKeyEntry) store.getEntry("release", new KeyStore.PasswordProtection("release".toCharArray()));
    }

    /** A package holding a manifest, jar-signed with the key (unsigned without one). */
    private static byte[] apk(KeyStore.PrivateKeyEntry key) throws Exception {
        // The zip holds only AndroidManifest.xml, which is enough content for the signer to sign.
        File unsigned = File.createTempFile("family", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(unsigned.toPath()))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write("<manifest package=\"im.yixin.family\"/>".getBytes("UTF-8"));
            out.closeEntry();
        }
        // Without a key, the raw zip is returned, carrying no signature.
        if (key == null) {
            return Files.readAllBytes(unsigned.toPath());
        }
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try (ZipFile in = new ZipFile(unsigned)) {
            // JarSigner takes the private key and the certificate chain as an X.509 CertPath, and
            // writes a signed copy of the zip into the byte stream.
            new JarSigner.Builder(key.getPrivateKey(), CertificateFactory.getInstance("X.509")
                    .generateCertPath(Arrays.asList(key.getCertificateChain()))).build().sign(in, signed);
        }
        return signed.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 gives 32
        // characters; 0x0a, for example, becomes 0a.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4 KB chunks while read returns bytes, then closes the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
