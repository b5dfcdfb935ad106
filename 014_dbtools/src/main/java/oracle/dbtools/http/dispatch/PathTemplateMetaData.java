/*
 * Immutable description of one concrete path of a resource: its route pattern, name, priority,
 * overlap flag, accepted authentication schemes, method handlers and common settings. Lists are
 * copied into unmodifiable lists on construction, so later edits to a builder's state never reach
 * a built instance. Edits go through the Builder, which copies everything into a mutable
 * TemplateState and produces a new instance. The pattern cannot be changed once set.
 */
package oracle.dbtools.http.dispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.builder.Version;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.http.annotations.HTTPAuthenticationScheme;

/**
 * A path template of a resource: its route pattern and the handlers of the methods it serves.
 */
public class PathTemplateMetaData implements HasCommonMetaData {

	private final RoutePattern pattern;
	private final String name;
	private final int priority;
	private final boolean hasOverlaps;
	private final List<HTTPAuthenticationScheme> authSchemes;
	private final List<MethodMetaData> methods;
	private final CommonMetaData common;

	private PathTemplateMetaData(RoutePattern pattern, String name, int priority, boolean hasOverlaps,
			List<HTTPAuthenticationScheme> authSchemes, List<MethodMetaData> methods, CommonMetaData common) {
		this.pattern = pattern;
		this.name = name;
		this.priority = priority;
		this.hasOverlaps = hasOverlaps;
		// The state lists handed in stay mutable inside the builder, so they are copied before
		// being wrapped.
		this.authSchemes = Collections.unmodifiableList(new ArrayList<>(authSchemes));
		this.methods = Collections.unmodifiableList(new ArrayList<>(methods));
		this.common = common;
	}

	public RoutePattern pattern() {
		return pattern;
	}

	/**
	 * The name of the template, as given in {@code @PathTemplate(name=...)}; may be empty.
	 */
	public String name() {
		return name;
	}

	public int priority() {
		return priority;
	}

	/**
	 * True if the template overlaps templates of other resources, so that a more specific resource
	 * may take precedence over it.
	 */
	public boolean hasOverlaps() {
		return hasOverlaps;
	}

	/**
	 * The authentication schemes the template accepts; empty accepts any.
	 */
	public List<HTTPAuthenticationScheme> authSchemes() {
		return authSchemes;
	}

	/**
	 * The handlers of the methods served, in the order declared.
	 */
	public List<MethodMetaData> methods() {
		return methods;
	}

	@Override
	public CommonMetaData common() {
		return common;
	}

	public Builder modify() {
		return new Builder(this);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("  ").append(pattern);
		if (name != null && !name.isEmpty()) {
			b.append(" (").append(name).append(')');
		}
		// Prints the methods with MethodMetaData's toString and ends with a newline, so several
		// templates print one per line.
		b.append(' ').append(methods).append('\n');
		return b.toString();
	}

	public static Builder builder(RoutePattern pattern) {
		// Defaults are an empty name, priority 0, no overlaps, no auth schemes (any accepted), no
		// methods, and all settings inherited.
		return new Builder(new PathTemplateMetaData(pattern, "", 0, false, Collections.emptyList(), Collections.emptyList(),
				CommonMetaData.INHERIT_DEFAULTS));
	}

	public static class Builder extends HasCommonBuilder<PathTemplateMetaData, TemplateState> {

		protected Builder(PathTemplateMetaData existing) {
			super(existing);
		}

		public Builder add(MethodMetaData method) {
			// Methods are appended in call order with no duplicate check, unlike auth schemes.
			state().methods.add(method);
			modified();
			return this;
		}

		public Builder authScheme(HTTPAuthenticationScheme scheme) {
			// A duplicate scheme is ignored, but the builder is still marked modified.
			if (!state().authSchemes.contains(scheme)) {
				state().authSchemes.add(scheme);
			}
			modified();
			return this;
		}

		public Builder name(String name) {
			// Null is stored as empty, so name() and toString never see null.
			state().name = name == null ? "" : name;
			modified();
			return this;
		}

		public Builder overlaps(boolean overlaps) {
			state().hasOverlaps = overlaps;
			modified();
			return this;
		}

		public Builder priority(int priority) {
			// Replaces the value rather than adding to it; the scores add the caller's priority to
			// this one.
			state().priority = priority;
			modified();
			return this;
		}

		@Override
		protected TemplateState existingState(PathTemplateMetaData instance) {
			return new TemplateState(instance.pattern, instance.name, instance.priority, instance.hasOverlaps,
					instance.authSchemes, instance.methods, instance.common);
		}

		@Override
		protected PathTemplateMetaData newInstance(TemplateState state, Version version) {
			return new PathTemplateMetaData(state.pattern, state.name, state.priority, state.hasOverlaps, state.authSchemes,
					state.methods, state.common());
		}

		@Override
		protected TemplateState newState(TemplateState existing) {
			return new TemplateState(existing.pattern, existing.name, existing.priority, existing.hasOverlaps,
					existing.authSchemes, existing.methods, existing.common());
		}
	}

	static class TemplateState extends CommonState {
		final RoutePattern pattern;
		String name;
		int priority;
		boolean hasOverlaps;
		final List<HTTPAuthenticationScheme> authSchemes;
		final List<MethodMetaData> methods;

		TemplateState(RoutePattern pattern, String name, int priority, boolean hasOverlaps,
				List<HTTPAuthenticationScheme> authSchemes, List<MethodMetaData> methods, CommonMetaData common) {
			super(common);
			this.pattern = pattern;
			this.name = name;
			this.priority = priority;
			this.hasOverlaps = hasOverlaps;
			// Mutable copies, so builder edits never reach the instance the state came from.
			this.authSchemes = new ArrayList<>(authSchemes);
			this.methods = new ArrayList<>(methods);
		}
	}
}
