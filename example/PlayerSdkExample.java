/*
 * Exercises the player SDK in four steps, using the calls an embedding app would make. V1 builds
 * configs through the Kotlin extension helpers and reads each integration configuration back by
 * reference, including from a config without IMA and from one whose CAST slot holds an IMA
 * configuration. V2 creates IMA integrations for two views while a CastReceiver is open. V3
 * constructs every ID3 frame kind and tries a Yospace frame with id PRIV. V4 writes a small
 * manifest JSON to disk, parses it and checks the back-links between the parsed objects.
 */
package example;

import android.content.Context;
import android.net.Uri;
import com.valsafen.android.api.IntegrationType;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.ValsaFenView;
import stubs.CastReceiver;
import com.valsafen.android.api.ads.ima.GoogleImaConfiguration;
import com.valsafen.android.api.ads.ima.GoogleImaConfigurationKt;
import com.valsafen.android.api.ads.ima.GoogleImaIntegrationFactory;
import com.valsafen.android.api.cast.CastConfiguration;
import com.valsafen.android.api.cast.CastConfigurationKt;
import com.valsafen.android.api.cast.CastStrategy;
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame;
import com.valsafen.android.internal.ads.ima.GoogleImaIntegrationImpl;
import com.valsafen.android.internal.manifest.Manifest;
import com.valsafen.android.internal.manifest.ManifestParser;
import com.valsafen.android.internal.manifest.Presentation;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** The player SDK parts (V1-V4), called the way the app that embeds the SDK calls them. */
public class PlayerSdkExample {

    public static void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // V1: a config built with both integration configurations, read back.
        GoogleImaConfiguration ima = new GoogleImaConfiguration();
        CastConfiguration cast = new CastConfiguration(CastStrategy.MANUAL);
        ValsaFenConfig.Builder builder = new ValsaFenConfig.Builder();
        // This adds the configuration to the builder, and its return value is ignored here; the
        // cast-only config below chains build() directly on the same kind of helper.
        GoogleImaConfigurationKt.googleImaConfiguration(builder, ima);
        CastConfigurationKt.castConfiguration(builder, cast);
        ValsaFenConfig both = builder.build();
        // The comparison uses ==, so "the one added" appears only if the getter hands back the
        // exact object that was stored, and any copy prints "?".
        System.out.println("V1 googleImaConfiguration -> " + (GoogleImaConfigurationKt.getGoogleImaConfiguration(both) == ima ? "the one added" : "?"));
        CastConfiguration castBack = CastConfigurationKt.getCastConfiguration(both);
        System.out.println("V1 castConfiguration -> " + (castBack == cast ? "the one added" : "?") + ", castStrategy " + castBack.getCastStrategy());
        ValsaFenConfig castOnly = CastConfigurationKt.castConfiguration(new ValsaFenConfig.Builder(), cast).build();
        // castOnly never received an IMA configuration, so this line shows what the getter returns
        // for a missing entry.
        System.out.println("V1 googleImaConfiguration of a cast-only config -> " + GoogleImaConfigurationKt.getGoogleImaConfiguration(castOnly));
        // The IMA configuration is filed under the CAST type key, so the printed result shows how
        // getCastConfiguration handles an entry of the wrong class.
        ValsaFenConfig misfiled = new ValsaFenConfig.Builder().integrationConfiguration(IntegrationType.CAST, ima).build();
        System.out.println("V1 castConfiguration when CAST holds an IMA configuration -> " + CastConfigurationKt.getCastConfiguration(misfiled));

        // V2: IMA integrations for two views (their configs hold a Cast configuration, so the players need Cast).
        try (CastReceiver receiver = new CastReceiver()) {
            // The receiver stays open while both views are built and is closed by
            // try-with-resources. The downcast to GoogleImaIntegrationImpl exposes
            // getGoogleImaConfiguration.
            GoogleImaIntegrationImpl withIma = (GoogleImaIntegrationImpl) GoogleImaIntegrationFactory.INSTANCE
                    .createIntegration(new ValsaFenView(context, both));
            System.out.println("V2 integration for a view with IMA config -> configuration "
                    + (withIma.getGoogleImaConfiguration() == ima ? "the player's" : "another"));
            // This uses the static createGoogleImaIntegration entry point instead of the INSTANCE
            // factory. Because this view's config has no IMA entry, the check expects a non-null
            // configuration that is not ima.
            GoogleImaIntegrationImpl without = (GoogleImaIntegrationImpl) GoogleImaIntegrationFactory
                    .createGoogleImaIntegration(new ValsaFenView(context, castOnly));
            System.out.println("V2 integration for a view without -> configuration "
                    + (without.getGoogleImaConfiguration() != null && without.getGoogleImaConfiguration() != ima ? "a default GoogleImaConfiguration" : "?"));
        }

        // V3: each ID3 frame kind.
        byte[] link = "https://example.invalid/cover.jpg".getBytes(StandardCharsets.UTF_8);
        // Each frame kind appears once, except AttachedPicture, which appears twice. The first
        // picture has mime type "-->" and a URL as its bytes. The second has image/jpeg and two
        // raw bytes, so the loop's getUrl output can be compared between them.
        List<ID3Frame> frames = Arrays.asList(
                new ID3Frame.AttachedPicture("APIC", "-->", (byte) 3, "cover", link),
                new ID3Frame.AttachedPicture("PIC", "image/jpeg", (byte) 3, "cover", new byte[] {1, 2}),
                new ID3Frame.Chapter("ch1", 0, 5000, null, null, Collections.emptyList()),
                new ID3Frame.ChapterToc("toc", true, true, Collections.singletonList("ch1"), Collections.emptyList()),
                new ID3Frame.Comments("COMM", "eng", "", "a comment"),
                new ID3Frame.GeneralEncapsulatedObject("GEOB", "text/plain", "a.txt", "file", new byte[] {1}),
                new ID3Frame.Private("owner", new byte[] {1}),
                new ID3Frame.Text("TIT2", null, "Title"),
                new ID3Frame.Unknown("XYZ1", new byte[] {1}),
                new ID3Frame.Url("WXXX", "home", "https://example.invalid/"),
                new ID3Frame.Yospace("YMID", "mid-1"));
        for (ID3Frame frame : frames) {
            String line = "V3 " + frame.getClass().getSimpleName() + " id " + frame.getId();
            // Only attached pictures print extra fields; every other kind prints just its class
            // name and id.
            if (frame instanceof ID3Frame.AttachedPicture) {
                ID3Frame.AttachedPicture p = (ID3Frame.AttachedPicture) frame;
                line += ", mimeType " + p.getMimeType() + ", url " + p.getUrl();
            }
            System.out.println(line);
        }
        // Either outcome is printed. A refusal must come as IllegalArgumentException, and any
        // other exception ends the run.
        try {
            new ID3Frame.Yospace("PRIV", "x");
            System.out.println("V3 Yospace id PRIV -> accepted");
        } catch (IllegalArgumentException e) {
            System.out.println("V3 Yospace id PRIV -> refused (" + e.getMessage() + ")");
        }

        // V4: a manifest file parsed.
        File file = new File("target/valsafen/manifest.json");
        // This creates target/valsafen relative to the working directory and ignores the result.
        // If the directory cannot be made, Files.write below throws.
        file.getParentFile().mkdirs();
        // The file holds two presentations with empty audio and video objects. The second also
        // carries a label key, and the parser must get past it for the run to continue.
        Files.write(file.toPath(), ("{\"presentations\":["
                + "{\"audio\":{},\"video\":{}},"
                + "{\"audio\":{},\"video\":{},\"label\":\"unknown key\"}]}").getBytes(StandardCharsets.UTF_8));
        Manifest manifest;
        try (InputStream in = new FileInputStream(file)) {
            // The absolute file URI is passed along with the stream, and getManifestUrl is printed
            // below to show what the manifest keeps of it.
            manifest = new ManifestParser().parse(Uri.fromFile(file.getAbsoluteFile()), in);
        }
        System.out.println("V4 parsed " + file + " -> " + manifest.getPresentations().size() + " presentations, manifestUrl " + manifest.getManifestUrl());
        for (Presentation p : manifest.getPresentations()) {
            // Each flag compares objects with ==, so true means the child holds a link back to the
            // very instance that contains it.
            System.out.println("V4 presentation " + manifest.getPresentations().indexOf(p)
                    + ": parent is the manifest " + (p.getParent() == manifest)
                    + ", audio.presentation is it " + (p.getAudio().getPresentation() == p)
                    + ", video.presentation is it " + (p.getVideo().getPresentation() == p));
        }
    }
}
