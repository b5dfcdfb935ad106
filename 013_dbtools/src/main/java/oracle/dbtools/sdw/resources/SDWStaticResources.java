/*
 * Maps a requested path onto a class path resource under sdw-content/. It resolves . and ..
 * segments itself before asking ClassLoaderResources for the file.
 */
package oracle.dbtools.sdw.resources;

import jakarta.inject.Inject;

import java.util.ArrayDeque;
import java.util.Deque;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The static resources of the SQL workshop: the files under {@code sdw-content/} on the class path.
 * A path is resolved first, so {@code queries/../shared-queries/index.html} is the page
 * {@code shared-queries/index.html}; a path that leaves the root has no resource.
 */
@Provides
public class SDWStaticResources implements Resources {

	private static final String ROOT = "sdw-content/";

	private final ClassLoaderResources classLoaderResources;

	@Inject
	SDWStaticResources(ClassLoaderResources classLoaderResources) {
		this.classLoaderResources = classLoaderResources;
	}

	@Override
	public Resource get(String path) {
		if (path == null) {
			return null;
		}
		Deque<String> segments = new ArrayDeque<>();
		// Empty segments from leading or doubled slashes are skipped, so //a//b becomes a/b.
		for (String segment : path.split("/")) {
			if (segment.equals("..")) {
				// A .. with nothing left to remove would climb above the root, so the lookup ends
				// with null.
				if (segments.pollLast() == null) {
					return null;
				}
			} else if (!segment.isEmpty() && !segment.equals(".")) {
				segments.addLast(segment);
			}
		}
		// An empty path or one made only of dots asks for the bare root, sdw-content/.
		return classLoaderResources.get(ROOT + String.join("/", segments));
	}
}
