package meldedex;

import java.io.Writer;
import java.util.List;

/**
 * The opencsv writer, with writeLines for data whose rows are String arrays or lists of
 * strings mixed in one list, as the F3XVault export builds them.
 */
public class CSVWriter extends au.com.bytecode.opencsv.CSVWriter {

    public CSVWriter(Writer writer) {
        super(writer);
    }

    public CSVWriter(Writer writer, char separator) {
        super(writer, separator);
    }

    /**
     * Writes each element as one record, exactly as writeNext does.
     */
    @SuppressWarnings("unchecked")
    public void writeLines(List<Object> lines) {
        for (Object line : lines) {
            if (line instanceof String[]) {
                writeNext((String[]) line);
            } else {
                writeNext(((List<String>) line).toArray(new String[0]));
            }
        }
    }
}
