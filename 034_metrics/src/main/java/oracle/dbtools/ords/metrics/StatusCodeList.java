package oracle.dbtools.ords.metrics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Record HTTP status code to report
 *
 */
public class StatusCodeList
{
    private static final Logger log = LoggerFactory.getLogger(StatusCodeList.class);
    private static final int MIN_CODE = 100;
    private static final int MAX_CODE = 599;
    /**
     * Indexed directly by status code; entries below MIN_CODE stay unused.
     */
    private final boolean[] map;

    /**
     * Create status code list with a comma separated values that contains
     * all HTTP status code to report.
     *
     * @param codeList Comma separated status codes or ranges of code. e.g. "200,500-599"
     */
    public StatusCodeList(String codeList) {
        map = getCodeList(codeList);
    }

    /**
     * Create a list with all status codes from 100 to 599
     */
    StatusCodeList() {
        this(String.format("%d-%d", MIN_CODE, MAX_CODE));
    }

    /**
     * If status code is included in code list
     * @param code HTTP status code
     * @return true if included, otherwise false
     */
    public boolean contain(int code) {
        // Range check comes first so codes outside 100-599 never index the array.
        return code >= MIN_CODE && code <= MAX_CODE && map[code];
    }

    /**
     * Create code list from string
     * @param codes comma separated code list
     * @return code list
     */
    private static boolean[] getCodeList(String codes) {
        boolean[] list = new boolean[MAX_CODE + 1];
        for (String part: codes.split(",")) {
            try {
                if (part.contains("-")) {
                    String[] pair = part.split("-");
                    // Range ends are clamped to 100-599, e.g. "0-250" marks 100 through 250; a
                    // reversed range marks nothing.
                    int start = Math.max(Integer.parseInt(pair[0].trim()), MIN_CODE);
                    int end = Math.min(Integer.parseInt(pair[1].trim()), MAX_CODE);
                    for (int i = start; i <= end; i++) {
                        list[i] = true;
                    }
                } else {
                    int code = Integer.parseInt(part.trim());
                    if (code >= MIN_CODE && code <= MAX_CODE) {
                        list[code] = true;
                    }
                }
            } catch (NumberFormatException e) {
                log.warn("Cannot parse HTTP status code: {}", part);
            }
        }
        return list;
    }
}
