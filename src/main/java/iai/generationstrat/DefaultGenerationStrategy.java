/*
 * Fallback strategy that treats a whole tag as one opaque feature named "tag". getFeaturesFromTag
 * wraps the tag in a read-only map with one entry, and getTagFromFeatures reads it back. It sets
 * no defaults, finds no subject and accepts every tag, and out-of-vocabulary words get "NP".
 */
package iai.generationstrat;

import iai.anno.IGenerationStrategy;

import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultGenerationStrategy implements IGenerationStrategy {
    private static final String TAG = "tag";
    private static final String OOV_CAT = "NP";
    /**
     * keyList and keySet are built once, hold only "tag" and cannot be modified, so every caller
     * shares them and none can change them.
     */
    private final List<String> keyList;
    private final Set<String> keySet;
    
    public DefaultGenerationStrategy() {
        List<String> tmp = new ArrayList<String>();
        tmp.add(TAG);
        keyList = Collections.unmodifiableList( tmp);
        
        Set<String> tmp2 = new HashSet<String>();
        tmp2.add(TAG);
        keySet = Collections.unmodifiableSet( tmp2);
    }

    @Override
    public Map<String, String> getDefaultFeatures( Word word) {
        // The map is empty and immutable, so a caller that tries to add defaults to it gets an
        // exception.
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getFeaturesFromTag( final String fulltag) {
        // A fixed view over fulltag with exactly one entry, "tag" mapped to fulltag. Every mutator
        // throws UnsupportedOperationException, so a caller that needs to edit the features must
        // copy them first.
        return new Map<String, String>() {
            @Override
            public void clear() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean containsKey( Object key) {
                return TAG.equals(key);
            }

            @Override
            public boolean containsValue( Object value) {
                return fulltag.equals(value);
            }

            @Override
            public Set<java.util.Map.Entry<String, String>> entrySet() {
                // A new set holding a new entry is built on every call, so separate calls return
                // distinct objects.
                Set<java.util.Map.Entry<String, String>> output = new HashSet<java.util.Map.Entry<String, String>>();
                
                output.add( new java.util.Map.Entry<String, String>() {
                    @Override
                    public String getKey() {
                        return TAG;
                    }

                    @Override
                    public String getValue() {
                        return fulltag;
                    }

                    @Override
                    public String setValue( String value) {
                        throw new UnsupportedOperationException();
                    }
                });
                
                return output;
            }

            @Override
            public String get( Object key) {
                // Any key other than "tag", null included, gives null.
                return TAG.equals(key) ? fulltag : null;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public Set<String> keySet() {
                // Returns the shared, unmodifiable set held by the strategy instead of building a
                // new one.
                return keySet;
            }

            @Override
            public String put( String key, String value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void putAll( Map<? extends String, ? extends String> m) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String remove( Object key) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int size() {
                return 1;
            }

            @Override
            public Collection<String> values() {
                ArrayList<String> output = new ArrayList<String>();
                output.add( fulltag);
                return output;
            }
        };
    }

    @Override
    public List<String> getKeys( Word word) {
        return keyList;
    }

    @Override
    public String getOOVTag() {
        return OOV_CAT;
    }

    @Override
    public Phrase getSubject( Sentence sent, Phrase phrase) {
        return null;
    }

    @Override
    public String getTagFromFeatures( Map<String, String> features) {
        // Gives null when features has no "tag" entry, for example for the empty map from
        // getDefaultFeatures.
        return features.get(TAG);
    }

    @Override
    public boolean isWellFormedTag( Word word, String tag) {
        // No check is made: every tag counts as well formed for every word.
        return true;
    }
}
