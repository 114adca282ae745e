/*
 * Converts between part-of-speech tags and feature maps, with the tag rules supplied by a
 * language-specific subclass. The subclass provides splitTag, the feature separator and an ordered
 * array of POS objects, fills key2vals, and then calls initKeysVals. Each public method takes the
 * first POS whose isCaseOf accepts the tag or features and hands the work to it. When no POS
 * matches, the whole tag travels under a single "default" feature, so it still round-trips between
 * getFeaturesFromTag and getTagFromFeatures.
 */
package iai.generationstrat;

import iai.anno.IGenerationStrategy;
import iai.utils.StringUtils;

import ilsp.core.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractGenerationStrategy implements IGenerationStrategy {
    private static final String TAG = "default";
    /**
     * Allowed values per feature key, filled by subclass constructors; the first value in each
     * list is the default that POS.getDefault hands out.
     */
    final Map<String, List<String>> key2vals;
    /**
     * Holds one canonical instance per known key, and val2val one per known value, so safePut
     * stores shared strings; both maps are filled only by initKeysVals.
     */
    private final Map<String, String> key2key;
    private final Map<String, String> val2val;
    
    /**
     * Both helpers return "*" for an absent feature, so a tag built from partial features keeps
     * every field in its position.
     */
    static String safeGet( Map<String, String> features, String key) {
        return features.containsKey(key) ? features.get(key) : "*";
    }
    
    static String safeGet( String[] tag, int i) {
        return i < tag.length ? tag[i] : "*";
    }
    
    protected AbstractGenerationStrategy() {
        key2vals = new HashMap<String, List<String>>();
        key2key = new HashMap<String, String>();
        val2val = new HashMap<String, String>();
    }

    @Override
    public Map<String, String> getDefaultFeatures( Word word) {
        POS pos = getPos(word);
        if (pos != null) {
            return pos.getDefault();
        } else {
            return new HashMap<String, String>();
        }
    }

    @Override
    public Map<String, String> getFeaturesFromTag( String fullTag) {
        String[] parsed = splitTag(fullTag);
        POS pos = getPos(parsed);
        
        if (pos != null) {
            return pos.getFeatures(parsed);
        } else {
            // No POS matched, so the raw tag is kept whole under the default key;
            // getTagFromFeatures returns it unchanged from there.
            HashMap<String, String> output = new HashMap<String, String>();
            output.put( TAG, fullTag);
            return output;
        }
    }

    @Override
    public List<String> getKeys( Word word) {
        POS pos = getPos(word);
        if (pos != null) {
            return Arrays.asList(pos.getKeys());
        } else {
            List<String> output = new ArrayList<String>();
            output.add( TAG);
            return output;
        }
    }

    @Override
    public String getTagFromFeatures( Map<String, String> features) {
        // The POS is found by rendering the features as a tag, so features that fit no POS fall
        // through to the branches below.
        POS pos = getPos(features);
        if (pos != null) {
            return StringUtils.join(pos.getTag(features), getFeatureSeparator());
        } else if (features.containsKey(TAG)) {
            return features.get( TAG);
        } else {
            // With neither a matching POS nor a default entry, "??" is returned rather than null.
            return "??";
        }
    }

    @Override
    public boolean isWellFormedTag( Word word, String fullTag) {
        // The POS comes from the word's current tag, and the candidate is well formed only if that
        // same POS accepts it, so a tag of another category is rejected.
        POS pos = getPos(word);
        if (pos != null) {
            return pos.isCaseOf(splitTag(fullTag));
        } else {
            // Without a POS, only the word's own exact tag is accepted.
            return fullTag.equals(word.getTag());
        }
    }

    /**
     * Must run after key2vals is complete: a key added later is missing from key2key, so safePut
     * would store its value under a null key.
     */
    protected void initKeysVals() {
        for (String key: key2vals.keySet()) {
            key2key.put( key, key);
            List<String> vals = key2vals.get(key);
            for (String val: vals) {
                val2val.put( val, val);
            }
        }
    }
    
    protected abstract String[] splitTag( String s);
    abstract String getFeatureSeparator();
    /**
     * Order matters, because every getPos overload returns the first POS whose isCaseOf matches.
     */
    abstract POS[] getPoss();
    
    private POS getPos( Map<String, String> features) {
        for (POS pos: getPoss()) {
            if (pos.isCaseOf(features)) {
                return pos;
            }
        }
        return null;
    }

    private POS getPos( String[] fullTag) {
        for (POS pos: getPoss()) {
            if (pos.isCaseOf( fullTag)) {
                return pos;
            }
        }
        return null;
    }
    
    private POS getPos( Word word) {
        return getPos( splitTag( word.getTag()));
    }
    
    abstract class POS {
        /**
         * Each known key gets the first value of its list; keys missing from key2vals get no entry
         * at all.
         */
        Map<String, String> getDefault() {
            Map<String, String> features = new HashMap<String, String>();

            for (String key: getKeys()) {
                if (key2vals.containsKey(key)) {
                    safePut( features, key, key2vals.get(key).get(0));
                }
            }

            return features;
        }
        
        Map<String, String> getFeatures( String[] tag) {
            Map<String, String> features = new HashMap<String, String>();
            
            String[] keys = getKeys();
            // Keys and tag fields pair up by position, and any extra on either side is ignored;
            // for example, three keys and a two-field tag give at most two entries.
            for (int i=0; i < Math.min(keys.length, tag.length); i++) {
                safePut( features, keys[i], tag[i]);
            }
            
            return features;
        }

        abstract String[] getKeys();
        
        String[] getTag( Map<String, String> features) {
            String[] keys = getKeys();
            String[] output = new String[keys.length];
            
            Arrays.fill( output, "*");
            for (int i=0; i < keys.length; i++) {
                output[i] = safeGet( features, keys[i]);
            }
            
            return output;
        }

        /**
         * Features are tested by rendering them as a tag, so a missing key shows up as "*" in its
         * position.
         */
        boolean isCaseOf( Map<String, String> features) {
            return isCaseOf( getTag( features));
        }

        abstract boolean isCaseOf( String[] tag);
        
        void safePut( Map<String, String> features, String key, String value) {
            boolean gotKey = key2vals.containsKey(key);
            
            // A known key with a value outside its list, "*" included, is dropped silently;
            // unknown keys are stored as given. For example, case "Dat" is stored and case "*" is
            // not.
            if (gotKey && !key2vals.get(key).contains(value)) {
                return;
            } else {
                features.put( gotKey ? key2key.get(key) : key, gotKey ? val2val.get(value) : value);
            }
        }
    }
}
