package standin;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Stand-in for the phone's package installer. A phone grants an app that targets API 22 every
 * permission its manifest asks for when it installs it; Robolectric grants none, and the app asks
 * for Bluetooth as soon as its Application starts. install() grants them, so it must run before
 * the application is created: the test class carries @LazyApplication(LazyLoad.ON).
 */
public class Phone {

	private static final Pattern USES_PERMISSION = Pattern.compile("<uses-permission\\s+android:name=\"([^\"]+)\"");

	public static void install() throws IOException, ReflectiveOperationException {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		List<String> permissions = new ArrayList<String>();
		Matcher matcher = USES_PERMISSION.matcher(manifest);
		while (matcher.find()) {
			permissions.add(matcher.group(1));
		}
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
		grant.setAccessible(true);
		grant.invoke(instrumentation, (Object) permissions.toArray(new String[0]));
	}
}
