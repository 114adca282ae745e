package gr.quanoto.types;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;

/** @generated */
public class Term_Type extends Annotation_Type {
  /** @generated
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			  if (Term_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = Term_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new Term(addr, Term_Type.this);
  			      Term_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new Term(addr, Term_Type.this);
  			  }
    };
  /** @generated */
  @SuppressWarnings("hiding")
  public final static int typeIndexID = Term.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("gr.quanoto.types.Term");
 
  /** @generated */
  final Feature casFeat_TF;
  /** @generated */
  final int     casFeatCode_TF;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public int getTF(int addr) {
        if (featOkTst && casFeat_TF == null)
      jcas.throwFeatMissing("TF", "gr.quanoto.types.Term");
    return ll_cas.ll_getIntValue(addr, casFeatCode_TF);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setTF(int addr, int v) {
        if (featOkTst && casFeat_TF == null)
      jcas.throwFeatMissing("TF", "gr.quanoto.types.Term");
    ll_cas.ll_setIntValue(addr, casFeatCode_TF, v);}
    
  
 
  /** @generated */
  final Feature casFeat_IDF;
  /** @generated */
  final int     casFeatCode_IDF;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public float getIDF(int addr) {
        if (featOkTst && casFeat_IDF == null)
      jcas.throwFeatMissing("IDF", "gr.quanoto.types.Term");
    return ll_cas.ll_getFloatValue(addr, casFeatCode_IDF);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setIDF(int addr, float v) {
        if (featOkTst && casFeat_IDF == null)
      jcas.throwFeatMissing("IDF", "gr.quanoto.types.Term");
    ll_cas.ll_setFloatValue(addr, casFeatCode_IDF, v);}
    
  
 
  /** @generated */
  final Feature casFeat_rule;
  /** @generated */
  final int     casFeatCode_rule;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public short getRule(int addr) {
        if (featOkTst && casFeat_rule == null)
      jcas.throwFeatMissing("rule", "gr.quanoto.types.Term");
    return ll_cas.ll_getShortValue(addr, casFeatCode_rule);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setRule(int addr, short v) {
        if (featOkTst && casFeat_rule == null)
      jcas.throwFeatMissing("rule", "gr.quanoto.types.Term");
    ll_cas.ll_setShortValue(addr, casFeatCode_rule, v);}
    
  
 
  /** @generated */
  final Feature casFeat_n_of_words;
  /** @generated */
  final int     casFeatCode_n_of_words;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public short getN_of_words(int addr) {
        if (featOkTst && casFeat_n_of_words == null)
      jcas.throwFeatMissing("n_of_words", "gr.quanoto.types.Term");
    return ll_cas.ll_getShortValue(addr, casFeatCode_n_of_words);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setN_of_words(int addr, short v) {
        if (featOkTst && casFeat_n_of_words == null)
      jcas.throwFeatMissing("n_of_words", "gr.quanoto.types.Term");
    ll_cas.ll_setShortValue(addr, casFeatCode_n_of_words, v);}
    
  
 
  /** @generated */
  final Feature casFeat_Name;
  /** @generated */
  final int     casFeatCode_Name;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public String getName(int addr) {
        if (featOkTst && casFeat_Name == null)
      jcas.throwFeatMissing("Name", "gr.quanoto.types.Term");
    return ll_cas.ll_getStringValue(addr, casFeatCode_Name);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setName(int addr, String v) {
        if (featOkTst && casFeat_Name == null)
      jcas.throwFeatMissing("Name", "gr.quanoto.types.Term");
    ll_cas.ll_setStringValue(addr, casFeatCode_Name, v);}
    
  
 
  /** @generated */
  final Feature casFeat_FullName;
  /** @generated */
  final int     casFeatCode_FullName;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public String getFullName(int addr) {
        if (featOkTst && casFeat_FullName == null)
      jcas.throwFeatMissing("FullName", "gr.quanoto.types.Term");
    return ll_cas.ll_getStringValue(addr, casFeatCode_FullName);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setFullName(int addr, String v) {
        if (featOkTst && casFeat_FullName == null)
      jcas.throwFeatMissing("FullName", "gr.quanoto.types.Term");
    ll_cas.ll_setStringValue(addr, casFeatCode_FullName, v);}
    
  



  /** 
  * Initialize this instance
  * @generated
  * @param jcas JCas
  * @param casType Type 
  */
  public Term_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
 
    casFeat_TF = jcas.getRequiredFeatureDE(casType, "TF", "uima.cas.Integer", featOkTst);
    casFeatCode_TF  = (null == casFeat_TF) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_TF).getCode();
 
    casFeat_IDF = jcas.getRequiredFeatureDE(casType, "IDF", "uima.cas.Float", featOkTst);
    casFeatCode_IDF  = (null == casFeat_IDF) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_IDF).getCode();
 
    casFeat_rule = jcas.getRequiredFeatureDE(casType, "rule", "uima.cas.Short", featOkTst);
    casFeatCode_rule  = (null == casFeat_rule) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_rule).getCode();
 
    casFeat_n_of_words = jcas.getRequiredFeatureDE(casType, "n_of_words", "uima.cas.Short", featOkTst);
    casFeatCode_n_of_words  = (null == casFeat_n_of_words) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_n_of_words).getCode();
 
    casFeat_Name = jcas.getRequiredFeatureDE(casType, "Name", "uima.cas.String", featOkTst);
    casFeatCode_Name  = (null == casFeat_Name) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_Name).getCode();
 
    casFeat_FullName = jcas.getRequiredFeatureDE(casType, "FullName", "uima.cas.String", featOkTst);
    casFeatCode_FullName  = (null == casFeat_FullName) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_FullName).getCode();
  }
}
