/*
 * Java cover for a CAS annotation that stores term statistics and labels alongside its span: an
 * integer TF, a float IDF, two short fields rule and n_of_words, and the strings Name and
 * FullName. Every getter and setter follows one pattern. If featOkTst is set and Term_Type found
 * no such feature, it raises a missing-feature error that names the feature. Otherwise it reads or
 * writes the slot at addr using the feature code Term_Type resolved in its constructor. Instances
 * come either from Term_Type's generator, for an existing CAS address, or from the JCas
 * constructors.
 */
package gr.quanoto.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

public class Term extends Annotation {
  @SuppressWarnings("hiding")
  public final static int typeIndexID = JCasRegistry.register(Term.class);
  @SuppressWarnings("hiding")
  public final static int type = typeIndexID;
  @Override
  public              int getTypeIndexID() {return typeIndexID;}
 
  protected Term() {}
    
  /**
   * Called by Term_Type's generator for a structure already in the CAS; it wraps addr and creates
   * nothing new.
   */
  public Term(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  public Term(JCas jcas) {
    super(jcas);
    readObject();
  }

  /**
   * Creates a new structure and sets its begin and end offsets; the six features are left for
   * their setters.
   */
  public Term(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }

  private void readObject() {}
     

  public int getTF() {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_TF == null)
      jcasType.jcas.throwFeatMissing("TF", "gr.quanoto.types.Term");
    return jcasType.ll_cas.ll_getIntValue(addr, ((Term_Type)jcasType).casFeatCode_TF);}
    
  public void setTF(int v) {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_TF == null)
      jcasType.jcas.throwFeatMissing("TF", "gr.quanoto.types.Term");
    jcasType.ll_cas.ll_setIntValue(addr, ((Term_Type)jcasType).casFeatCode_TF, v);}
    
  

  public float getIDF() {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_IDF == null)
      jcasType.jcas.throwFeatMissing("IDF", "gr.quanoto.types.Term");
    return jcasType.ll_cas.ll_getFloatValue(addr, ((Term_Type)jcasType).casFeatCode_IDF);}
    
  public void setIDF(float v) {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_IDF == null)
      jcasType.jcas.throwFeatMissing("IDF", "gr.quanoto.types.Term");
    jcasType.ll_cas.ll_setFloatValue(addr, ((Term_Type)jcasType).casFeatCode_IDF, v);}
    
  

  /**
   * The feature name checked here, like n_of_words below, is lowercase as in Term_Type's lookup,
   * unlike the accessor's name; the strings must match for the error message to name the right
   * feature.
   */
  public short getRule() {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_rule == null)
      jcasType.jcas.throwFeatMissing("rule", "gr.quanoto.types.Term");
    return jcasType.ll_cas.ll_getShortValue(addr, ((Term_Type)jcasType).casFeatCode_rule);}
    
  /**
   * Takes a short, so callers holding an int must cast, and values outside -32768 to 32767 wrap on
   * that cast.
   */
  public void setRule(short v) {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_rule == null)
      jcasType.jcas.throwFeatMissing("rule", "gr.quanoto.types.Term");
    jcasType.ll_cas.ll_setShortValue(addr, ((Term_Type)jcasType).casFeatCode_rule, v);}
    
  

  public short getN_of_words() {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_n_of_words == null)
      jcasType.jcas.throwFeatMissing("n_of_words", "gr.quanoto.types.Term");
    return jcasType.ll_cas.ll_getShortValue(addr, ((Term_Type)jcasType).casFeatCode_n_of_words);}
    
  public void setN_of_words(short v) {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_n_of_words == null)
      jcasType.jcas.throwFeatMissing("n_of_words", "gr.quanoto.types.Term");
    jcasType.ll_cas.ll_setShortValue(addr, ((Term_Type)jcasType).casFeatCode_n_of_words, v);}
    
  

  public String getName() {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_Name == null)
      jcasType.jcas.throwFeatMissing("Name", "gr.quanoto.types.Term");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Term_Type)jcasType).casFeatCode_Name);}
    
  public void setName(String v) {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_Name == null)
      jcasType.jcas.throwFeatMissing("Name", "gr.quanoto.types.Term");
    jcasType.ll_cas.ll_setStringValue(addr, ((Term_Type)jcasType).casFeatCode_Name, v);}
    
  

  public String getFullName() {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_FullName == null)
      jcasType.jcas.throwFeatMissing("FullName", "gr.quanoto.types.Term");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Term_Type)jcasType).casFeatCode_FullName);}
    
  public void setFullName(String v) {
    if (Term_Type.featOkTst && ((Term_Type)jcasType).casFeat_FullName == null)
      jcasType.jcas.throwFeatMissing("FullName", "gr.quanoto.types.Term");
    jcasType.ll_cas.ll_setStringValue(addr, ((Term_Type)jcasType).casFeatCode_FullName, v);}
    
  }
