/*
 * Holds named model settings as strings, filled by chained add calls or from a YAML mapping. On
 * read it converts them to numbers, strings or Jackson-mapped objects.
 */
package ca.welmeto.models;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Parameters {
    private Map<String, String> parameters = new HashMap<>();

    public Parameters(){}

    public Parameters(String yaml) {
        try {
            ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
            // LinkedHashMap keeps the YAML key order; any read failure is rethrown as a
            // RuntimeException.
            parameters = mapper.readValue(yaml,
                    mapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, String.class));
        } catch(Throwable t){
            throw new RuntimeException(t);
        }
    }

    public Parameters add(String name, Double value){
        // Numbers are stored in their toString form, for example 0.1 as "0.1", for getNumber to
        // parse back; adding a name again overwrites its value.
        parameters.put(name, value.toString());
        return this;
    }

    public Parameters add(String name, String value){
        parameters.put(name, value);
        return this;
    }

    public double getNumber(String name){
        // A missing name gives null, which Double.valueOf rejects with an exception, as it does
        // text that isn't a number.
        return Double.valueOf(parameters.get(name));
    }

    public String getString(String name){
        return parameters.get(name);
    }

    /**
     * Reads the named value as YAML into clazz. Any parse failure is rethrown as an unchecked
     * exception.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAs(Class<?> clazz, String name){
        try {
            return (T) new ObjectMapper(new YAMLFactory()).readValue(parameters.get(name), clazz);
        } catch(Throwable t){
            throw new RuntimeException(t);
        }
    }
}
