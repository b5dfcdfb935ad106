/*
 * Collects the classes an injector should manage into a set backed by an InjectorTemplate, whose
 * TypeReflections supply the set's contents. Sets are made through the nested Builder in one of
 * three ways: from scratch, from an existing set via modify(), or by ClassLoaderScope.
 * ClassLoaderScope reads every provider manifest a class loader can see and turns each listed
 * class name into a loaded type. Every build adds LogPipe. When no existing template is being
 * modified, a build derives its template from the shared BASE_TEMPLATE, which sets the singleton
 * annotations. The static fields at the end depend on textual initialization order.
 */
package oracle.dbtools.common.di;

import jakarta.inject.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.injector.InjectorTemplate;
import oracle.dbtools.injector.Injectors;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.di.annotations.RequestScoped;
import oracle.dbtools.plugin.api.types.TypeReflections;

public class ServiceSet implements Iterable<Class<?>>{

    /**
     * Accumulates types in a TypeReflections builder. When started from an existing template it
     * also keeps that template's builder, so build() can keep the template's other settings and
     * swap in only the new types.
     */
    public static class Builder {
        private final InjectorTemplate.Builder template;
        private final TypeReflections.Builder types;

        /**
         * A null existing template means an empty type list and no template builder, and build()
         * then falls back to BASE_TEMPLATE. Otherwise both builders start from the existing
         * template's modify() results.
         */
        private Builder(InjectorTemplate existing) {
            this.template = existing == null ? null : existing.modify();
            this.types = existing == null ? TypeReflections.builder() : existing.types().modify();
        }

        public Builder add(Class<?> type) {
            types.add(type);
            return this;
        }

        public Builder add(Class<?>... types) {
            for (Class<?> type : types) {
                add(type);
            }
            return this;
        }

        public Builder add(Iterable<Class<?>> types) {
            for (Class<?> type : types) {
                add(type);
            }
            return this;
        }

        /**
         * Adds the other set's TypeReflections as a whole rather than class by class.
         */
        public Builder add(ServiceSet types) {
            this.types.add(types.types());
            return this;
        }

        /**
         * When the builder was created without a template, the template comes from BASE_TEMPLATE.
         * Otherwise the retained template builder keeps its settings and only its types are
         * replaced.
         */
        public ServiceSet build() {
            types.add(LogPipe.class);    // every set includes LogPipe
            TypeReflections types = this.types.build();
            InjectorTemplate.Builder template = this.template == null ? ServiceSet.template(types) : this.template.types(types);
            return new ServiceSet(template.build());
        }

        public Builder clear() {
            types.clear();
            return this;
        }

        public Builder ignore(Class<?> type) {
            types.ignore(type);
            return this;
        }

        public Builder ignore(Iterable<Class<?>> types) {
            for (Class<?> type : types) {
                ignore(type);
            }
            return this;
        }

        /**
         * Checks only the pending types, since LogPipe is added later by build(). A builder
         * started from BASE_TEMPLATE already carries its base types.
         */
        public boolean isEmpty() {
            return types.isEmpty();
        }

        public Builder remove(Class<?> type) {
            types.remove(type);
            return this;
        }
    }

    /**
     * Describes where provider manifests are searched: one class loader plus substrings that rule
     * out manifest URLs.
     */
    public static class ClassLoaderScope {

        public static class Builder {
            private final ClassLoader classLoader;
            private final List<String> excludes;
            /**
             * Manifest URLs containing either fragment come from test-class directories or test
             * jars, and excludeTestCode() adds both as exclusions.
             */
            private static final String TEST_CLASSES = "target/test-classes";
            private static final String TEST_JARS = "-tests.jar";

            private Builder(ClassLoader classLoader) {
                this.classLoader = classLoader;
                this.excludes = new ArrayList<String>();
            }

            public ClassLoaderScope build() {
                return new ClassLoaderScope(classLoader, excludes);
            }

            public Builder exclude(String pattern) {
                excludes.add(pattern);
                return this;
            }

            public Builder excludeTestCode() {
                return exclude(TEST_CLASSES).exclude(TEST_JARS);
            }

            public ServiceSet load() {
                return build().load();
            }
        }

        private final ClassLoader classLoader;
        private final List<String> excludes;

        private ClassLoaderScope(ClassLoader classLoader, List<String> excludes) {
            this.classLoader = classLoader;
            // Copies the excludes, so exclusions added to the Builder after build() do not change
            // this scope.
            this.excludes = new ArrayList<String>(excludes);
        }

        public ServiceSet load() {
            return ServiceSet.load(this);
        }

        /**
         * The class loader may return several resources with this manifest name from different
         * jars or directories. Each one that is not excluded has its classes added to the given
         * builder, in the loader's enumeration order.
         */
        ServiceSet.Builder load(ServiceSet.Builder services) throws IOException {
            Enumeration<URL> resources = classLoader.getResources("META-INF/oracle.dbtools.plugin.api.di.providers");
            while (resources.hasMoreElements()) {
                URL resource = resources.nextElement();
                if (excluded(resource)) {
                    continue;
                }
                services.add(loadProviders(classLoader, resource));
            }
            return services;
        }

        /**
         * Plain substring test on the full URL text. For example, a manifest under
         * file:/p/target/test-classes/META-INF is excluded by "target/test-classes", and the first
         * match ends the check.
         */
        private boolean excluded(URL resource) {
            for (String excluded : excludes) {
                if (resource.toExternalForm().contains(excluded)) {
                    return true;
                }
            }
            return false;
        }

        private static Builder builder(ClassLoader classLoader) {
            return new Builder(classLoader);
        }

    }

    /**
     * Logs a warning and returns null instead of throwing, so one stale manifest entry does not
     * stop the remaining entries from loading.
     */
    private static Class<?> load(ClassLoader scope, String typeName) {
        Class<?> clazz;
        try {
            clazz = scope.loadClass(typeName);
        } catch (ClassNotFoundException e) {
            FallbackLog.log().warning(e);
            return null;
        }
        return clazz;
    }

    /**
     * Reads the manifest as UTF-8 and treats each line as a class name. Names that fail to load
     * are skipped, and the LinkedHashSet keeps first-seen order while dropping repeats within one
     * manifest.
     */
    private static Set<Class<?>> loadProviders(ClassLoader scope, URL resource) throws IOException {
        FallbackLog.log().fine("Loading services from manifest: " + resource.toString());
        Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(resource.openStream(), "UTF-8"))) {
            for (String service = r.readLine(); service != null; service = r.readLine()) {
                Class<?> type = load(scope, service);
                if (type == null) {
                    continue;
                }
                classes.add(type);
            }
            return classes;
        }
    }

    /**
     * Starts from the shared base template, so new sets inherit its annotation settings, then
     * replaces its types with the given ones.
     */
    private static InjectorTemplate.Builder template(TypeReflections types) {
        return BASE_TEMPLATE.modify().types(types);
    }

    /**
     * Static fields initialize in textual order, so this must stay above BASE_TEMPLATE, which
     * reads it.
     */
    private static TypeReflections _BASE_TYPES = TypeReflections.builder().add(LogPipe.class).build();

    private final InjectorTemplate template;

    private ServiceSet(InjectorTemplate template) {
        this.template = template;
    }

    public boolean contains(Class<?> type) {
        return types().contains(type);
    }

    /**
     * Two sets are equal exactly when their templates are equal, so equality rests on
     * InjectorTemplate.equals; hashCode follows the same field.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ServiceSet)) {
            return false;
        }
        ServiceSet other = (ServiceSet) obj;
        return Objects.equals(template, other.template);
    }

    @Override
    public int hashCode() {
        return Objects.hash(template);
    }

    public boolean isEmpty() {
        return types().types().isEmpty();
    }

    @Override
    public Iterator<Class<?>> iterator() {
        return types().types().iterator();
    }

    /**
     * Registers this set with the given Services builder and returns that builder for chaining.
     */
    public Services.Builder load(Services.Builder servicesScope) {
        servicesScope.services(this);
        return servicesScope;
    }

    /**
     * The builder starts from this set's template and types, so the set it builds keeps the
     * template's settings.
     */
    public Builder modify() {
        return new Builder(template);
    }

    @Override
    public String toString() {
        return "ServiceSet [template=" + template + "]";
    }

    public TypeReflections types() {
        return template.types();
    }

    InjectorTemplate template() {
        return template;
    }

    public static Builder builder() {
        return new Builder(BASE_TEMPLATE);
    }

    public static final ClassLoaderScope.Builder classLoaderScope(ClassLoader scope) {
        return ClassLoaderScope.builder(scope);
    }

    public static final ServiceSet load(ClassLoader scope) {
        return load(ClassLoaderScope.builder(scope).build());
    }

    /**
     * Starts from a builder with no template, fills it from the scope's manifests and builds it. A
     * manifest read failure surfaces as a DependencyInjectionException rather than an IOException.
     */
    public static final ServiceSet load(ClassLoaderScope scope) {
        try {
            Builder b = new Builder(null);
            scope.load(b);
            return b.build();
        } catch (IOException e) {
            throw DependencyInjectionException.ioError(e);
        }
    }

    /**
     * Starts from BASE_TEMPLATE's types, which already include LogPipe.
     */
    public static final ServiceSet types(Class<?>... types) {
        Builder b = builder().add(types);
        return b.build();
    }

    /**
     * Starts from an empty type list; build() still adds LogPipe and applies the base template.
     */
    public static final ServiceSet types(Iterable<Class<?>> types) {
        Builder b = new Builder(null);
        b.add(types);
        return b.build();
    }

    /**
     * Returns the shared default set, built once from BASE_TEMPLATE with only the base types.
     */
    static ServiceSet base() {
        return EMPTY;
    }

    static Injectors injectors() {
        return _INJECTORS;
    }

    /**
     * Captures the context class loader of whichever thread first initializes this class.
     */
    private static final Injectors _INJECTORS = new Injectors(Thread.currentThread().getContextClassLoader());
    private static final InjectorTemplate BASE_TEMPLATE = _INJECTORS.template(_BASE_TYPES).singletonAnnotation(Singleton.class, true)
            .singletonAnnotation(ApplicationScoped.class, true).singletonAnnotation(RequestScoped.class, false).singletonAnnotation(Provides.class, false).build();
    /**
     * Must stay after BASE_TEMPLATE. builder().build() reads that field, and if it were still null
     * the template step in build() would throw a NullPointerException.
     */
    private static final ServiceSet EMPTY = builder().build();
}
