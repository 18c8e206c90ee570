/*
 * Checks MergedClassLoader's lookup order and URL deduplication. The URLClassLoaders have a null
 * parent, so each defines its own copy of a class and finds only the files under its own URL.
 */
package com.pelladex.common.db.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MergedClassLoaderTest {

	@Test
	void firstLoaderWinsAndEachUrlComesOnce(@TempDir Path dir) throws Exception {
		URL classes = getClass().getProtectionDomain().getCodeSource().getLocation();
		ClassLoader first = new URLClassLoader(new URL[] { classes }, null);
		ClassLoader second = new URLClassLoader(new URL[] { classes }, null);
		String name = MergedClassLoaderTest.class.getName();

		Class<?> loaded = new MergedClassLoader(first, second).loadClass(name);
		// The class comes from the first loader; the second defines a separate Class object for
		// the same name.
		assertSame(first.loadClass(name), loaded);
		assertNotSame(second.loadClass(name), loaded);

		ClassLoader a = loaderWithUnit(dir.resolve("a"));
		ClassLoader b = loaderWithUnit(dir.resolve("b"));
		assertEquals(dir.resolve("a/META-INF/unit.xml").toUri().toURL(), new MergedClassLoader(a, b).getResource("META-INF/unit.xml"));
		// Two directories give two distinct URLs, while the same loader passed twice gives one,
		// since both of its URLs have the same text.
		assertEquals(2, Collections.list(new MergedClassLoader(a, b).getResources("META-INF/unit.xml")).size());
		assertEquals(1, Collections.list(new MergedClassLoader(a, a).getResources("META-INF/unit.xml")).size());
	}

	private static ClassLoader loaderWithUnit(Path dir) throws Exception {
		Files.createDirectories(dir.resolve("META-INF"));
		Files.writeString(dir.resolve("META-INF/unit.xml"), "<persistence/>");
		// A null parent keeps unit.xml visible only through this loader.
		return new URLClassLoader(new URL[] { dir.toUri().toURL() }, null);
	}
}
