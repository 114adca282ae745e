/*
 * German tag strategy. It splits tags into fields: the first two fill ttTag and rfTag, and the
 * rest carry features such as case, number and gender. Nine POS classes each declare their key
 * order and a test on the first two or three fields. The constructor lists them in lookup order,
 * registers the allowed values per feature with the default value first, and only then calls
 * initKeysVals. getSubject works separately: it finds the subject phrase for a verb phrase by
 * searching the clause of each finite verb for a nominative word.
 */
package iai.generationstrat;

import iai.langtools.SentUtils;

import ilsp.core.Phrase;
import ilsp.core.Sentence;
import ilsp.core.Word;

import java.util.Arrays;

public class GermanGenerationStrategy extends AbstractGenerationStrategy {
    private static final String VERB = "verb";
    private static final String ATTR = "attr";
    private static final String TYPE = "type";
    static final String RF_POS = "rfTag";
    static final String TT_TAG = "ttTag";
    private static final String TENSE = "tense";
    private static final String MOOD = "mood";
    private static final String PERSON = "person";
    private static final String DEF = "def";
    private static final String COMP = "comp";
    private static final String GENDER = "gender";
    private static final String NUMBER = "number";
    private static final String CASE = "case";
    private static final String OOV_CAT = "NE.N.*.*.*.*";
    /**
     * Lookup order used by getPos: the first class whose isCaseOf accepts wins. For example, split
     * fields {VAFIN, VFIN, ...} are rejected by Noun and Name and accepted by VFin.
     */
    private final POS[] poss;
    private final Splitter splitter;

    /**
     * These helpers give "*" for a missing field instead of throwing, so a short tag simply fails
     * the isCaseOf tests.
     */
    private static String getFirst( String[] tag) {
        return AbstractGenerationStrategy.safeGet( tag, 0);
    }

    private static String getSecond( String[] tag) {
        return AbstractGenerationStrategy.safeGet( tag, 1);
    }

    private static String getThird( String[] tag) {
        return AbstractGenerationStrategy.safeGet( tag, 2);
    }
    
    public GermanGenerationStrategy() {
        poss = new POS[] {
            new Noun(),
            new Name(),
            new VFin(),
            new VImp(),
            new Adj(),
            new Det(),
            new Prep(),
            new PrepDet(),
            new Pron()
        };

        // Uses the same '.' character that getFeatureSeparator returns for joining, so a tag that
        // is split and then joined again keeps its separator.
        splitter = new Splitter( '.');
        
        // The first value of each list becomes the default. A default Noun gets case Acc, number
        // Sg and gender Neut; ttTag, rfTag and type are not registered, so they get no default.
        key2vals.put( CASE, Arrays.asList( new String[] {
            "Acc",
            "Dat",
            "Nom",
            "Gen"
        }));

        key2vals.put( NUMBER, Arrays.asList( new String[] {
            "Sg",
            "Pl"
        }));
        
        key2vals.put( GENDER, Arrays.asList( new String[] {
            "Neut",
            "Fem",
            "Masc"
        }));
        
        key2vals.put( COMP, Arrays.asList( new String[] {
            "Pos",
            "Comp",
            "Sup"
        }));

        key2vals.put( DEF, Arrays.asList( new String[] {
            "None",
            "Def",
            "Indef"
        }));
        
        // Person values are strings; any other value, such as "4", is dropped by safePut.
        key2vals.put( PERSON, Arrays.asList( new String[] {
            "3",
            "2",
            "1"
        }));
        
        key2vals.put( MOOD, Arrays.asList( new String[] {
            "Ind",
            "Subj"
        }));
        
        key2vals.put( TENSE, Arrays.asList( new String[] {
            "Pres",
            "Past"
        }));
        
        // Must come last, after every key2vals entry, so that each key and value gets its
        // canonical instance.
        initKeysVals();
    }
    
    @Override
    public String getOOVTag() {
        return OOV_CAT;
    }

    @Override
    public Phrase getSubject( Sentence sent, Phrase verbPhrase) {
        // Only finite verbs, recognized by tag prefix, are used, and the other words of the phrase
        // are skipped. If the first finite verb's clause has no nominative phrase, the next finite
        // verb is tried.
        for (Word verb: SentUtils.getWords(verbPhrase)) {
            if (!verb.getTag().startsWith( "VVFIN") && !verb.getTag().startsWith( "VAFIN") && !verb.getTag().startsWith( "VMFIN")) {
                continue;
            }
            
            // first phrase of the verb's clause containing a nominative word
            for (Phrase subj: SentUtils.getPhrases( SentUtils.getClauseByWord( sent, verb))) {
                for (Word subjWord: SentUtils.getWords(subj)) {
                    // A plain substring test: any tag that contains ".Nom" counts, whatever POS it
                    // belongs to.
                    if (subjWord.getTag().contains( ".Nom")) {
                        return subj;
                    }
                }
            }
        }

        // Reached when the phrase has no finite verb or none of their clauses holds a nominative
        // word.
        return null;
    }

    @Override
    protected String[] splitTag( String s) {
        return splitter.split( s);
    }

    /**
     * getTagFromFeatures joins with this separator. For example, features ttTag ADJA, rfTag ADJA,
     * comp Pos, case Nom, number Sg and gender Masc match Adj and give
     * "ADJA.ADJA.Pos.Nom.Sg.Masc.*", with "*" for the missing def.
     */
    @Override
    String getFeatureSeparator() {
        return ".";
    }
    
    @Override
    POS[] getPoss() {
        return poss;
    }
    
    /**
     * Matches split fields whose first two both equal "ADJA". For example, {ADJA, ADJA, Sup, Dat,
     * Pl, Fem, Def} maps to comp Sup, case Dat, number Pl, gender Fem and def Def.
     */
    private class Adj extends POS {
        private static final String ADJA = "ADJA";
        private final String[] keys;

        private Adj() {
            keys = new String[] {
                    TT_TAG,
                    RF_POS,
                    COMP,
                    CASE,
                    NUMBER,
                    GENDER,
                    DEF
            };
        }

        @Override
        String[] getKeys() {
            return keys;
        }

        @Override
        boolean isCaseOf( String[] tag) {
            if (getFirst( tag).equals( ADJA) && getSecond( tag).equals( ADJA)) {
                return true;
            }

            return false;
        }
    }
    
    /**
     * Matches fields starting ART, ART. Here def comes right after the two leading fields, while
     * Adj puts it last, so a feature's position depends on the class.
     */
    private class Det extends POS {
        private static final String ART = "ART";
        private final String[] keys;
        
        private Det() {
            keys = new String[] {
                    TT_TAG,
                    RF_POS,
                    DEF,
                    CASE,
                    NUMBER,
                    GENDER
            };
        }

        @Override
        String[] getKeys() {
            return keys;
        }

        @Override
        boolean isCaseOf( String[] tag) {
            if (getFirst( tag).equals( ART) && getSecond( tag).equals( ART)) {
                return true;
            }
            
            return false;
        }
    }

    /**
     * Reuses Noun's six keys. Only the type field differs: "Name" after NE, N instead of "Reg"
     * after NN, N, so the two tests never both accept a tag.
     */
    private class Name extends Noun {
        private static final String NAME = "Name";
        private static final String N = "N";
        private static final String NE = "NE";

        private Name() {
        }
        
        @Override
        boolean isCaseOf( String[] tag) {
            if (getFirst( tag).equals( NE) && getSecond( tag).equals( N) && getThird( tag).equals( NAME)) {
                return true;
            }
            
            return false;
        }
    }
    
    /**
     * Requires NN, N and Reg in the first three fields. For example, {NN, N, Reg, Dat, Sg, Fem}
     * gives ttTag NN, rfTag N, type Reg, case Dat, number Sg and gender Fem.
     */
    private class Noun extends POS {
        private static final String REG = "Reg";
        private static final String N = "N";
        private static final String NN = "NN";
        private final String[] keys;

        private Noun() {
            keys = new String[] {
                    TT_TAG,
                    RF_POS,
                    TYPE,
                    CASE,
                    NUMBER,
                    GENDER,
            };
        }

        @Override
        String[] getKeys() {
            return keys;
        }

        @Override
        boolean isCaseOf( String[] tag) {
            if (getFirst( tag).equals( NN) && getSecond( tag).equals( N) && getThird( tag).equals( REG)) {
                return true;
            }

            return false;
        }
    }
    
    /**
     * After the two leading fields, only case is carried, and it is checked against the registered
     * case values.
     */
    private class Prep extends POS {
        private static final String APPO = "APPO";
        private static final String APPR = "APPR";
        private final String[] keys;

        private Prep() {
            keys = new String[] {
                    TT_TAG,
                    RF_POS,
                    CASE
            };
        }

        @Override
        String[] getKeys() {
            return keys;
        }

        @Override
        boolean isCaseOf( String[] tag) {
            // && binds tighter than ||, so this accepts APPR, APPR or APPO, APPO but not a mixed
            // pair such as APPR, APPO.
            if (getFirst( tag).equals( APPR) && getSecond( tag).equals( APPR) || getFirst( tag).equals( APPO) && getSecond( tag).equals( APPO)) {
                return true;
            }

            return false;
        }
    }
    
    /**
     * Matches APPRART in both leading fields and carries case, number, gender and def in that
     * order.
     */
    private class PrepDet extends POS {
        private static final String APPRART = "APPRART";
        private final String[] keys;
        
        private PrepDet() {
            keys = new String[] {
                    TT_TAG,
                    RF_POS,
                    CASE,
                    NUMBER,
                    GENDER,
                    DEF
            };
        }

        @Override
        String[] getKeys() {
            return keys;
        }

        @Override
        boolean isCaseOf( String[] tag) {
            if (getFirst( tag).equals( APPRART) && getSecond( tag).equals( APPRART)) {
                return true;
            }
            
            return false;
        }
    }
    
    /**
     * The longest key list. type and attr are not registered in key2vals, so safePut stores them
     * unchecked, while person, case, number, gender and def must be registered values.
     */
    private class Pron extends POS {
        private static final String PWAT = "PWAT";
        private static final String PRO = "PRO";
        private static final String PWS = "PWS";
        private static final String PRF = "PRF";
        private static final String PRELAT = "PRELAT";
        private static final String PRELS = "PRELS";
        private static final String PPOSAT = "PPOSAT";
        private static final String PPOSS = "PPOSS";
        private static final String PPER = "PPER";
        private static final String PIDAT = "PIDAT";
        private static final String PIAT = "PIAT";
        private static final String PIS = "PIS";
        private static final String PDAT = "PDAT";
        private static final String PDS = "PDS";
        private final String[] keys;
        
        private Pron() {
            keys = new String[] {
                    TT_TAG,
                    RF_POS,
                    TYPE,
                    ATTR,
                    PERSON,
                    CASE,
                    NUMBER,
                    GENDER,
                    DEF
            };
        }

        @Override
        String[] getKeys() {
            return keys;
        }

        @Override
        boolean isCaseOf( String[] tag) {
            // The first field must be one of the thirteen listed tags and the second must be
            // "PRO"; a tag with fewer than two fields gets "*" there and fails.
            if (!getFirst( tag).equals( PDS) && !getFirst( tag).equals( PDAT) && !getFirst( tag).equals( PIS) && !getFirst( tag).equals( PIAT) && !getFirst( tag).equals( PIDAT) && !getFirst( tag).equals( PPER) && !getFirst( tag).equals( PPOSS) && !getFirst( tag).equals( PPOSAT) && !getFirst( tag).equals( PRELS) && !getFirst( tag).equals( PRELAT) && !getFirst( tag).equals( PRF) && !getFirst( tag).equals( PWS) && !getFirst( tag).equals( PWAT)) {
                return false;
            }
            
            if (!getSecond( tag).equals( PRO)) {
                return false;
            }
            
            return true;
        }
    }
    
    /**
     * The verb key is not registered, so its field is stored as given. Person, number, tense and
     * mood must be registered values, or they are dropped.
     */
    private class VFin extends POS {
        private static final String VFIN = "VFIN";
        private static final String VMFIN = "VMFIN";
        private static final String VAFIN = "VAFIN";
        private static final String VVFIN = "VVFIN";
        private final String[] keys;

        private VFin() {
            keys = new String[] {
                    TT_TAG,
                    RF_POS,
                    VERB,
                    PERSON,
                    NUMBER,
                    TENSE,
                    MOOD
            };
        }
        
        @Override
        String[] getKeys() {
            return keys;
        }
        
        @Override
        boolean isCaseOf( String[] tag) {
            if (!getFirst( tag).equals( VVFIN) && !getFirst( tag).equals( VAFIN) && !getFirst( tag).equals( VMFIN)) {
                return false;
            }
            
            if (!getSecond( tag).equals( VFIN)) {
                return false;
            }
            
            return true;
        }
    }

    /**
     * Only VVIMP and VAIMP are accepted, with VIMP as the second field; there are no tense or mood
     * keys, so those features never appear for this class.
     */
    private class VImp extends POS {
        private static final String VIMP = "VIMP";
        private static final String VAIMP = "VAIMP";
        private static final String VVIMP = "VVIMP";
        private final String[] keys;
        
        private VImp() {
            keys = new String[] {
                    TT_TAG,
                    RF_POS,
                    VERB,
                    PERSON,
                    NUMBER
            };
        }
        
        @Override
        String[] getKeys() {
            return keys;
        }
        
        @Override
        boolean isCaseOf( String[] tag) {
            if (!getFirst( tag).equals( VVIMP) && !getFirst( tag).equals( VAIMP)) {
                return false;
            }
            
            if (!getSecond( tag).equals( VIMP)) {
                return false;
            }
            
            return true;
        }
    }
}
