/*
 * Reads the R.java that aapt generated in the directory named by the system property aapt.r.dir
 * and pulls its type.name to id pairs out with two regexes. It then checks that every field of the
 * committed R's nested classes has the same id there, and that both sides have the same number of
 * entries.
 */
package velvitix.onesixfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import velvitix.onesixfun.activity.R;

/** The ids that aapt gives the resources in res/ are the ids of the committed activity/R.java. */
public class ResourceIdsTest {

	@Test
	public void aaptIdsEqualCommittedR() throws Exception {
		Path generated = Paths.get(System.getProperty("aapt.r.dir"), "velvitix", "onesixfun", "activity", "R.java");
		String src = new String(Files.readAllBytes(generated), StandardCharsets.UTF_8);
		Map<String, Integer> aapt = new HashMap<String, Integer>();
		// The pattern ends each nested class at a newline followed by a four-space-indented
		// closing brace, which is how the generated file lays it out.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(src);
		while (type.find()) {
			Matcher field = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (field.find())
				aapt.put(type.group(1) + "." + field.group(1), Integer.decode(field.group(2)));
		}
		int committed = 0;
		for (Class<?> c : R.class.getDeclaredClasses()) {
			for (Field f : c.getDeclaredFields()) {
				committed++;
				assertEquals(c.getSimpleName() + "." + f.getName(), Integer.valueOf(f.getInt(null)),
						aapt.get(c.getSimpleName() + "." + f.getName()));
			}
		}
		// Stops an empty or wrongly loaded committed R from passing with no fields checked.
		assertTrue(committed > 1800);
		// Together with the loop above, equal counts mean the generated file has no id that the
		// committed R lacks.
		assertEquals(committed, aapt.size());
	}
}
