/*
 * Wraps a parsed command and lets option values be overridden after parsing. Every ParsedCommand
 * method forwards to the wrapped command except getOptionValue, which checks a local override map
 * first. setOptionValue and clearOptionValue edit that map, while getOptions still returns only
 * the parsed options.
 */
package oracle.dbtools.extension.apex.command;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

public class MutableCommand implements ParsedCommand {

    final ParsedCommand parsedCommand;
	/**
	 * Keys are Id.toString() values compared case-insensitively, so ids whose strings differ only
	 * in case share one override.
	 */
	private final Map<String, Object> optionValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public MutableCommand(ParsedCommand cmd) {
        this.parsedCommand = cmd;
    }

    @Override
    public String getCommand() {
        return parsedCommand.getCommand();
    }

    @Override
    public List<Token> getTokens() {
        return parsedCommand.getTokens();
    }

    @Override
    public Map<String, Object> getOptions() {
        return parsedCommand.getOptions();
    }

    @Override
    public Map<String, Object> getParameters() {
        return parsedCommand.getParameters();
    }

    @Override
    public Type getType() {
        return parsedCommand.getType();
    }

    @Override
    public String getPath() {
        return parsedCommand.getPath();
    }

    @Override
    public <T> T getGrammarValue() {
        return parsedCommand.getGrammarValue();
    }

    @Override
    public boolean isFlagSet(Id flagId) {
        return parsedCommand.isFlagSet(flagId);
    }

    /**
     * An override stored as null still wins and returns null, hiding the parsed value. An
     * IllegalArgumentException during lookup also yields null.
     */
    @Override
	public <T> T getOptionValue(Id optionId) {
		try{
			if (this.optionValuesMap.containsKey(optionId.toString())) {
				return (T) this.optionValuesMap.get(optionId.toString());
			}
			if (this.parsedCommand == null || null == parsedCommand.getOptionValue(optionId))
				return null;
			else
			return parsedCommand.getOptionValue(optionId);
		}
		catch (IllegalArgumentException e){
			return null;
		}
	}

	/**
	 * Returns true when no override existed, and false after removing one, because the map then no
	 * longer holds the key; after removal the parsed value shows through again.
	 */
	public Boolean clearOptionValue(Id optionId) {
		try{
			if (this.optionValuesMap.containsKey(optionId.toString())) {
				this.optionValuesMap.remove(optionId.toString());
				return this.optionValuesMap.containsKey(optionId.toString());
			}
			else {
				return true;
			}
		}
		catch (IllegalArgumentException e){
			return false;
		}
	}

	@Override
	public <T> T getParameterValue(Id parameterId) {
		return parsedCommand.getParameterValue(parameterId);
	}

	public void setOptionValue(Id id, Object value) {
		this.optionValuesMap.put(id.toString(), value);
	}
}
