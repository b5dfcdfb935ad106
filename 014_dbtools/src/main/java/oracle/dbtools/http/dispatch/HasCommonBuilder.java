package oracle.dbtools.http.dispatch;

import oracle.dbtools.common.builder.BuilderBase;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.http.annotations.DocumentationPolicy;
import oracle.dbtools.plugin.api.http.annotations.FramePolicy;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

/**
 * All common settings for modules meta-data builders has similar implementation for some common metadata. The
 *    implementation has been placed in the builder base to avoid duplication of effort. This builder is inherited
 *    by other builder classes.
 *
 * @param <T> HasCommonMetaData type this builder has an implementation for
 * @param <S> State
 */
abstract class HasCommonBuilder<T extends HasCommonMetaData, S extends CommonState> extends BuilderBase<T, S> {

   /**
    * Starts from an existing metadata object, so setters that are never called keep the values it
    * already had.
    */
   protected HasCommonBuilder(final T existing) {
      super(existing);
   }

   /**
    * Specify the mime-types that will be accepted.
    *
    * @param contentTypes The mime-types that will be accepted
    * @return this builder
    */
   public HasCommonBuilder<T,S> accepts(final String... contentTypes) {
      if (!NullOrEmpty.nullOrEmpty(contentTypes)) {
         state().accepts.add(Iterables.iterable(contentTypes));
         modified();
      }
      return this;
   }

   /**
    * Identifies the origins that are allowed via CORS policy.
    *
    * @param origins Origin identifiers
    * @return this builder
    */
   public HasCommonBuilder<T,S> allowedOrigins(final Iterable<String> origins) {
      if (!NullOrEmpty.nullOrEmpty(origins)) {
         state().allowedOrigins.add(origins);
         modified();
      }
      return this;
   }

   /**
    * Identifies the origins that are allowed via CORS policy.
    *
    * @param origins Origin identifiers
    * @return this builder
    */
   public HasCommonBuilder<T,S> allowedOrigins(final String... origins) {
      if (!NullOrEmpty.nullOrEmpty(origins)) {
         state().allowedOrigins.add(Iterables.iterable(origins));
         modified();
      }
      return this;
   }

   /**
    * Unlike the list setters, this stores null as is and always marks the builder as modified.
    */
   public HasCommonBuilder<T,S> dynamicAllowedOriginsSource(String dynamicAllowedOriginsSource) {
      state().dynamicAllowedOriginsSource = dynamicAllowedOriginsSource;
      modified();
      return this;
   }

   /**
    * Specify an APIDescription to document this API
    *
    * @param apiDescription API description to use
    * @return this builder
    */
   public HasCommonBuilder<T,S> apiDescription(final APIDescription apiDescription) {
      state().apiDescription = apiDescription;
      modified();
      return this;
   }

   /**
    * Copies only CORS, documentation, frame options, page size, privilege and transport. Other
    * fields such as pagination, hook, version bounds and allowed origins keep their current
    * values.
    */
   public HasCommonBuilder<T,S> common(final CommonMetaData common) {
      state().cors = common.cors();
      state().documentation = common.documentation();
      state().frameOptions = common.frameOptions();
      state().pageSize = common.pageSize();
      state().requiresPrivilege = common.requiresPrivilege();
      state().transport = common.transport();
      modified();
      return this;
   }

   /**
    * Specify the Cross-Origin Sharing Policy (CORS) to be used.
    *
    * @param cors CORS policy
    * @return this builder
    */
   public HasCommonBuilder<T,S> cors(final CrossOriginSharingPolicy cors) {
      state().cors = cors;
      modified();
      return this;
   }

   public HasCommonBuilder<T,S> deprecatedSince(final APIVersion deprecatedSince) {
      state().deprecatedSince = deprecatedSince;
      modified();
      return this;
   }

   /**
    * Specify the documentation policy to be used.
    *
    * @param documentation Documentation policy to be used
    * @return this builder
    */
   public HasCommonBuilder<T,S> documentation(final DocumentationPolicy documentation) {
      state().documentation = documentation;
      modified();
      return this;
   }

   /**
    * Specify the frame options policy.
    *
    * @param frameOptions Frame options policy
    * @return this builder
    */
   public HasCommonBuilder<T,S> frameOptions(final FramePolicy frameOptions) {
      state().frameOptions = frameOptions;
      modified();
      return this;
   }

   public HasCommonBuilder<T,S> hook(final DispatchHook hook) {
      state().hook = hook;
      modified();
      return this;
   }

   public HasCommonBuilder<T,S> introducedSince(final APIVersion introducedSince) {
      state().introducedSince = introducedSince;
      modified();
      return this;
   }

   /**
    * Specify the page size to be used.
    *
    * @param pageSize Page size
    * @return this builder
    */
   public HasCommonBuilder<T,S> pageSize(final int pageSize) {
      state().pageSize = pageSize;
      modified();
      return this;
   }

   /**
    * Specify the pagination strategy used by this route.
    *
    * @param pagination Pagination strategy
    * @return this builder
    */
   public HasCommonBuilder<T,S> pagination(final PaginationStrategy pagination) {
      state().pagination = pagination;
      modified();
      return this;
   }

   public HasCommonBuilder<T,S> removedSince(final APIVersion removedSince) {
      state().removedSince = removedSince;
      modified();
      return this;
   }

   public HasCommonBuilder<T,S> requiresPrivilege(final String requiresPrivilege) {
      state().requiresPrivilege = requiresPrivilege;
      modified();
      return this;
   }

   /**
    * Specify the required transport policy for this route
    *
    * @param transport Required transport policy
    * @return this builder
    */
   public HasCommonBuilder<T,S> transport(final TransportPolicy transport) {
      state().transport = transport;
      modified();
      return this;
   }

   APIVersion deprecatedSince() {
      return state().deprecatedSince;
   }

   APIVersion introducedSince() {
      return state().introducedSince;
   }
}
