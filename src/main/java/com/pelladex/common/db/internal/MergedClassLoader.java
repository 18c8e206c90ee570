package com.pelladex.common.db.internal;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class loader handed to EclipseLink: classes and resources come from the first loader, else from
 * the second. getResources returns what both find, each URL once.
 */
class MergedClassLoader extends ClassLoader {

  private final ClassLoader first;
  private final ClassLoader second;

  MergedClassLoader(ClassLoader first, ClassLoader second) {
    super(null);
    this.first = first;
    this.second = second;
  }

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    try {
      return first.loadClass(name);
    } catch (ClassNotFoundException e) {
      return second.loadClass(name);
    }
  }

  @Override
  public URL getResource(String name) {
    URL url = first.getResource(name);
    return url != null ? url : second.getResource(name);
  }

  @Override
  public Enumeration<URL> getResources(String name) throws IOException {
    // The same loader can be passed twice, so the URLs are kept once, by their text.
    Map<String, URL> urls = new LinkedHashMap<>();
    for (ClassLoader loader : new ClassLoader[] { first, second })
      for (URL url : Collections.list(loader.getResources(name)))
        urls.putIfAbsent(url.toExternalForm(), url);
    return Collections.enumeration(urls.values());
  }
}
