package oracle.dbtools.common.reflect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import javax.lang.model.element.ElementKind;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Reflections;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * {@code AnnotatedElements} discovers all of the
 * {@code java.lang.reflect.AnnotatedElement} instances that are annotated by an
 * annotation within a specific package - and sub-packages - across one or more
 * class path items.
 */
class AnnotatedElements {

	/**
	 * Keyed by annotation type name; each value records where that annotation was found.
	 */
	private final MultiMap<String, AnnotationSite> annotatedElements;

	private final Log log;

	private final Iterable<Path> roots;

	/**
	 * Searches every "file:" class path location of each super package, keeps only roots passing
	 * the validRoots filter, then loads each class and package found under them so their
	 * annotations can be recorded.
	 */
	AnnotatedElements(Log log, FileSystem fs, ClassLoader parent, Iterable<String> superPackages,
			Iterable<String> validRoots) throws IOException {

		this.log = log;

		ImmutableMultiMap.Builder<String, AnnotationSite> annotatedElements = Immutables.multiMaps().builder();

		List<Path> roots = new ArrayList<Path>();
		for (String superPackage : superPackages) {
			String path = superPackage.replace('.', '/');
			Enumeration<URL> resources = parent.getResources(path);

			if (resources != null) {

				while (resources.hasMoreElements()) {
					URL url = resources.nextElement();
					// Locations with other protocols, such as jar entries, are skipped.
					if (url.getProtocol().equals("file")) {
						try {
							Path root = root(fs, superPackage, Files.file(url.toURI()).getPath());
							if (isValidRoot(validRoots, root)) {
								roots.add(root);
							}
						} catch (URISyntaxException e) {
							log.fine(e);
						}

					}
				}
			}

		}

		// An empty root list is an error unless the surefire.test.class.path system property is
		// set.
		if (roots.isEmpty()) {
			// Missing roots are tolerated only when running within SureFire.
			boolean runningInSureFire = System.getProperty("surefire.test.class.path") != null;
			if (!runningInSureFire) {
				throw new IllegalArgumentException("No root directories specified");
			}
			log.info("Running tests within SureFire, ignoring that no resources were found in classes folder");
		}

		this.roots = roots;

		// FolderClassLoader rejects empty roots, so it is only created when at least one root
		// exists.
		if (!NullOrEmpty.nullOrEmpty(roots)) {

			// A dedicated loader defines classes under the super packages straight from the root
			// folders instead of delegating them to the parent.
			ClassLoader cl = new FolderClassLoader(parent, superPackages, roots);

			for (Path root : roots) {

				for (String superPackage : superPackages) {

					String path = superPackage.replace('.', '/');

					Path pkgFolder = root.resolve(path);

					if (java.nio.file.Files.exists(pkgFolder)) {

						discoverAnnotatedElements(cl, annotatedElements, root, pkgFolder);
					}
				}
			}
		}

		this.annotatedElements = annotatedElements.build();

	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AnnotatedElements [annotatedElements=");
		builder.append(annotatedElements);
		builder.append("]");
		return builder.toString();
	}

	Iterable<AnnotationSite> annotatedElements(String annotationType) {
		return this.annotatedElements.values(annotationType);
	}

	Iterable<String> annotationTypes() {
		return this.annotatedElements.keySet();
	}

	Iterable<Path> roots() {
		return this.roots;
	}

	private void add(ImmutableMultiMap.Builder<String, AnnotationSite> annotatedElements,
			AnnotatedElement element) {

		if (element != null) {

			ElementKind kind = ElementKind.CLASS;

			// Any element that is not a Package is recorded as a CLASS site.
			if (element instanceof Package) {
				kind = ElementKind.PACKAGE;
			}

			String name = null;

			if (element instanceof Package) {
				name = ((Package) element).getName();
			}

			else if (element instanceof Class) {
				name = ((Class<?>) element).getName();
			}

			Annotation[] declaredAnnotations = element.getDeclaredAnnotations();

			if (NullOrEmpty.nullOrEmpty(declaredAnnotations)) {
				log.finest(name + " has no annotations");
			} else {
				log.finest(name + " is annotated with: " + Arrays.toString(declaredAnnotations));
			}

			for (Annotation annotation : declaredAnnotations) {
				annotatedElements.add(annotation.annotationType().getName(), new AnnotationSite(kind, name));
			}

			// Only static final fields are scanned; any failure while reflecting over them is
			// logged and ignored so the class's own annotations are still kept.
			if (element instanceof Class<?>) {

				Class<?> type = (Class<?>) element;

				try {

					for (Field field : Reflections.fields(type)) {

						// The site name is declaringClass.fieldName; asAnnotatedElement splits it
						// at the last period to find the field again.
						String fieldName = field.getDeclaringClass().getName() + "." + field.getName();

						if (Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers())) {

							Annotation[] declaredFieldAnnotations = field.getDeclaredAnnotations();

							if (NullOrEmpty.nullOrEmpty(declaredFieldAnnotations)) {
								log.finest(fieldName + " has no annotations");
							} else {
								log.finest(
										fieldName + " is annotated with: " + Arrays.toString(declaredFieldAnnotations));
							}

							for (Annotation annotation : declaredFieldAnnotations) {
								annotatedElements.add(annotation.annotationType().getName(),
										new AnnotationSite(ElementKind.FIELD, fieldName));
							}
						}
					}

				} catch (Throwable ignore) {

					log.finest(ignore);

				}
			}
		}
	}

	/**
	 * Walks the folder depth-first, recording every class except package-info, then records the
	 * folder itself as a package.
	 */
	private void discoverAnnotatedElements(ClassLoader loader,
			ImmutableMultiMap.Builder<String, AnnotationSite> annotatedElements, Path root, Path folder) {

		try (Stream<Path> stream = java.nio.file.Files.list(folder)) {

			stream.forEach(child -> {

				if (java.nio.file.Files.isDirectory(child)) {
					discoverAnnotatedElements(loader, annotatedElements, root, child);
				}

				else {

					// package-info.class is skipped because its annotations are picked up through
					// the package lookup that follows the listing.
					if (child.getFileName().toString().endsWith(".class")) {

						if (!"package-info.class".equals(child.getFileName().toString())) {

							Class<?> type = clazz(loader, root, child);

							if (type != null) {
								add(annotatedElements, type);
							}
						}
					}
				}
			});

		} catch (IOException e) {
			// A folder that cannot be listed is logged, and its package is still resolved below.
			log.severe(e);
		}

		Package pkg = pkg(loader, root, folder);

		add(annotatedElements, pkg);

	}

	private Package pkg(ClassLoader loader, Path root, Path child) {

		String rootPath = root.toAbsolutePath().toString();

		String childPath = child.toAbsolutePath().toString();

		// The +1 skips the separator after the root. Example: root /r and folder /r/a/b give
		// "a/b", which becomes package "a.b".
		String relativePath = childPath.substring(rootPath.length() + 1);

		String name = relativePath.substring(0, relativePath.length());

		String pkgName = name.replace(File.separatorChar, '.');

		return getPackage(loader, pkgName);
	}

	/**
	 * Loads the class stored in the class file {@code child} below {@code root},
	 * or returns {@code null} if it cannot be loaded.
	 */
	private static Class<?> clazz(ClassLoader loader, Path root, Path child) {

		String rootPath = root.toAbsolutePath().toString();

		String childPath = child.toAbsolutePath().toString();

		// Example: root /r and file /r/a/B.class give "a/B.class", then class name "a.B".
		String relativePath = childPath.substring(rootPath.length() + 1);

		String name = relativePath.substring(0, relativePath.length() - ".class".length());

		String className = name.replace(File.separatorChar, '.');

		try {

			// Any failure, including linkage errors, makes the class be skipped rather than abort
			// the scan.
			return loader.loadClass(className);

		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Resolves the specified package - and any annotations declared upon it,
	 * defining the package if it is not yet known to the loader.
	 * 
	 * @param loader  the {@link ClassLoader} that will load and define the
	 *                {@link Package}.
	 * @param pkgName the name of the package.
	 * @return the resolved and defined {@link Package}.
	 */
	private static Package getPackage(ClassLoader loader, String pkgName) {

		// A fresh PackageLoader delegates to the given loader, so packages it already knows are
		// found; otherwise a package with no manifest attributes is defined.
		PackageLoader pkgLoader = new PackageLoader(loader);

		Package pkg = pkgLoader.getPackage(pkgName);

		if (pkg == null) {
			pkg = pkgLoader.definePackage(pkgName);
		}
		return pkg;
	}

	/**
	 * Checks whether the root within which one or more classes are being searched
	 * for is a valid root. Every root is valid when no valid roots are specified;
	 * otherwise the root's folder name must match one of them.
	 * 
	 * @param validRoots the names of the valid root folders.
	 * @param root       the root.
	 * @return if this root should be searched for classes.
	 */
	private static boolean isValidRoot(Iterable<String> validRoots, Path root) {

		// A null or empty list accepts every root.
		if (NullOrEmpty.nullOrEmpty(validRoots)) {
			return true;
		}

		String name = root.getFileName().toString();

		for (String validRoot : validRoots) {
			if (validRoot.equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Processes the path within which the specified package was found to create
	 * the {@code Path} of the root folder upon the class path within which a fully
	 * qualified class name resides.
	 * 
	 * Suppose that the package is {@code oracle.dbtools.common.reflect} and the
	 * package path is
	 * {@code /home/user/project/target/classes/oracle/dbtools/common/reflect}.
	 * The root {@code Path} would thus become
	 * {@code /home/user/project/target/classes/}.
	 * 
	 * @param fs          the file system within which the returned {@code Path}
	 *                    will reside.
	 * @param packageName the package that is being searched for.
	 * @param packagePath the path of the package folder.
	 * @return the root {@code Path}.
	 */
	private static Path root(FileSystem fs, String packageName, String packagePath) {
		String path = packageName.replace('.', File.separatorChar);
		// Strips the package path from the end of the folder path. Example: package a.b in
		// /x/classes/a/b leaves "/x/classes/", keeping the trailing separator.
		String base = packagePath.substring(0, packagePath.length() - path.length());
		return fs.getPath(base);
	}

	static class AnnotationSite {

		private final ElementKind kind;

		private final String name;

		AnnotationSite(ElementKind kind, String name) {
			this.kind = kind;
			this.name = name;
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();

			switch (kind) {

			case PACKAGE:
				builder.append("package ");
				break;

			case FIELD:
				builder.append("field ");
				break;

			default:
				builder.append("class ");

			}

			builder.append(name);

			return builder.toString();
		}

		/**
		 * Resolves this site to the class, field or package it names.
		 */
		AnnotatedElement asAnnotatedElement(ClassLoader parent) {

			try {

				if (ElementKind.CLASS == kind) {
					return parent.loadClass(name);
				} else if (ElementKind.FIELD == kind) {
					int lastPeriod = name.lastIndexOf('.');
					String declaringClassName = name.substring(0, lastPeriod);
					String fieldName = name.substring(lastPeriod + 1);
					Class<?> declaringClass = parent.loadClass(declaringClassName);
					Field field = Reflections.field(declaringClass, fieldName);
					return field;
				}
				// Any kind other than CLASS or FIELD is resolved as a package name.
				return AnnotatedElements.getPackage(parent, name);
			} catch (ClassNotFoundException | NoSuchFieldException e) {
				// Only the message is kept, so the original exception type and stack trace are
				// lost.
				throw new IllegalStateException(e.getMessage());
			}
		}

		ElementKind kind() {
			return this.kind;
		}

		String name() {
			return this.name;
		}

	}

	/**
	 * Loads classes from the specified folders, utilising the parent
	 * {@code ClassLoader} to resolve other classes.
	 *
	 */
	private static class FolderClassLoader extends ClassLoader {

		/**
		 * The package prefixes whose classes are loaded from the roots.
		 */
		private final Iterable<String> packagePrefixes;

		/**
		 * The folders from which classes are loaded.
		 */
		private final Iterable<Path> roots;

		/**
		 * Creates an instance of this class, loading classes within the specified
		 * packages from the specified roots.
		 * 
		 * @param parent          the parent class loader.
		 * @param packagePrefixes the packages whose classes are loaded from the roots.
		 * @param roots           the folders from which classes are loaded.
		 * @throws IllegalArgumentException if no roots are specified.
		 */
		public FolderClassLoader(ClassLoader parent, Iterable<String> packagePrefixes, Iterable<Path> roots) {

			super(parent);

			if (NullOrEmpty.nullOrEmpty(roots)) {
				throw new IllegalArgumentException("No root directories specified");
			}

			this.roots = roots;
			this.packagePrefixes = packagePrefixes;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {

			// 1. Check cache first
			Class<?> c = findLoadedClass(name);
			if (c == null) {

				// 2. Try to load from folder
				boolean matchedPrefix = false;

				// Prefix matching is plain string startsWith, so prefix "a.b" also matches a class
				// named "a.bc.X".
				for (String packagePrefix : this.packagePrefixes) {
					if (name.startsWith(packagePrefix)) {
						matchedPrefix = true;
						break;
					}
				}

				if (matchedPrefix) {
					// Classes under the prefixes are defined by this loader, so they are distinct
					// from any copies the parent may hold.
					try {
						c = loadClassFromFolder(name);
					} catch (ClassNotFoundException e) {
						c = null;
					}
				}

				// 3. Fallback to parent classloader
				if (c == null) {
					// Names outside the prefixes, and names under a prefix that are not found in
					// any root, are delegated to the parent.
					c = getParent().loadClass(name);
				}
			}

			if (resolve) {
				resolveClass(c);
			}

			return c;
		}

		private Path findFile(String filename) {
		        // Roots are searched in order; the first root holding the file wins.
		        for (Path root : this.roots) {
		            Path f = root.resolve(filename);
		            if (java.nio.file.Files.exists(f)) {
		                return f;
		            }
		        }
		        return null;
		    }

		/**
		 * Loads, within the roots of this class' instance, the {@code class file}
		 * bytes associated with the specified {@code filename}.
		 * 
		 * @param filename the relative path of the class file.
		 * @return the class file bytes.
		 * @throws IOException
		 * @throws ClassNotFoundException
		 */
		private byte[] loadClassData(String filename) throws IOException, ClassNotFoundException {

			Path f = findFile(filename);

			if (f == null) {
				throw new ClassNotFoundException(
						"Could not find file named: " + filename + " it does not exist within any of the following folders: "
								+ Iterables.join(roots, ", "));
			}

			// The file size only presizes the buffer; the stream is read to its end regardless.
			int size = (int) java.nio.file.Files.size(f);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
			try (InputStream fis = java.nio.file.Files.newInputStream(f)) {
				StreamCopy.drain(fis, bytes);
			}
			return bytes.toByteArray();
		}

		private Class<?> loadClassFromFolder(String name) throws ClassNotFoundException, ClassFormatError {

			Class<?> c = null;

			String filename = name.replace('.', File.separatorChar) + ".class";

			try {

				byte[] data = loadClassData(filename);

				c = defineClass(name, data, 0, data.length);

				if (c == null) {
					throw new ClassNotFoundException(name);
				}

				return c;

			} catch (IOException e) {
				throw new ClassNotFoundException("Error reading file: " + filename);
			}

		}

	}

	private static class PackageLoader extends ClassLoader {

		public PackageLoader(ClassLoader loader) {
			super(loader);
		}

		public Package definePackage(String pkgName) {
			return super.definePackage(pkgName, null, null, null, null, null, null, null);
		}

		@Override
		public Package getPackage(String name) {
			Package pkg = super.getPackage(name);
			return pkg;
		}
	}

}
