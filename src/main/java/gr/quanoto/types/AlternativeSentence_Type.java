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

/** 
 * @generated */
public class AlternativeSentence_Type extends Sentence_Type {
  /** @generated 
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (AlternativeSentence_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = AlternativeSentence_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new AlternativeSentence(addr, AlternativeSentence_Type.this);
  			   AlternativeSentence_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new AlternativeSentence(addr, AlternativeSentence_Type.this);
  	  }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = AlternativeSentence.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("gr.quanoto.types.AlternativeSentence");
 
  /** @generated */
  final Feature casFeat_representation;
  /** @generated */
  final int     casFeatCode_representation;
  /** @generated */ 
  public String getRepresentation(int addr) {
        if (featOkTst && casFeat_representation == null)
      jcas.throwFeatMissing("representation", "gr.quanoto.types.AlternativeSentence");
    return ll_cas.ll_getStringValue(addr, casFeatCode_representation);
  }
  /** @generated */    
  public void setRepresentation(int addr, String v) {
        if (featOkTst && casFeat_representation == null)
      jcas.throwFeatMissing("representation", "gr.quanoto.types.AlternativeSentence");
    ll_cas.ll_setStringValue(addr, casFeatCode_representation, v);}
    
  
 
  /** @generated */
  final Feature casFeat_value;
  /** @generated */
  final int     casFeatCode_value;
  /** @generated */ 
  public int getValue(int addr) {
        if (featOkTst && casFeat_value == null)
      jcas.throwFeatMissing("value", "gr.quanoto.types.AlternativeSentence");
    return ll_cas.ll_getRefValue(addr, casFeatCode_value);
  }
  /** @generated */    
  public void setValue(int addr, int v) {
        if (featOkTst && casFeat_value == null)
      jcas.throwFeatMissing("value", "gr.quanoto.types.AlternativeSentence");
    ll_cas.ll_setRefValue(addr, casFeatCode_value, v);}
    
   /** @generated */
  public int getValue(int addr, int i) {
        if (featOkTst && casFeat_value == null)
      jcas.throwFeatMissing("value", "gr.quanoto.types.AlternativeSentence");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_value), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_value), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_value), i);
  }
   
  /** @generated */ 
  public void setValue(int addr, int i, int v) {
        if (featOkTst && casFeat_value == null)
      jcas.throwFeatMissing("value", "gr.quanoto.types.AlternativeSentence");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_value), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_value), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_value), i, v);
  }
 
 
  /** @generated */
  final Feature casFeat_cDel;
  /** @generated */
  final int     casFeatCode_cDel;
  /** @generated */ 
  public int getCDel(int addr) {
        if (featOkTst && casFeat_cDel == null)
      jcas.throwFeatMissing("cDel", "gr.quanoto.types.AlternativeSentence");
    return ll_cas.ll_getIntValue(addr, casFeatCode_cDel);
  }
  /** @generated */    
  public void setCDel(int addr, int v) {
        if (featOkTst && casFeat_cDel == null)
      jcas.throwFeatMissing("cDel", "gr.quanoto.types.AlternativeSentence");
    ll_cas.ll_setIntValue(addr, casFeatCode_cDel, v);}
    
  
 
  /** @generated */
  final Feature casFeat_tDel;
  /** @generated */
  final int     casFeatCode_tDel;
  /** @generated */ 
  public int getTDel(int addr) {
        if (featOkTst && casFeat_tDel == null)
      jcas.throwFeatMissing("tDel", "gr.quanoto.types.AlternativeSentence");
    return ll_cas.ll_getIntValue(addr, casFeatCode_tDel);
  }
  /** @generated */    
  public void setTDel(int addr, int v) {
        if (featOkTst && casFeat_tDel == null)
      jcas.throwFeatMissing("tDel", "gr.quanoto.types.AlternativeSentence");
    ll_cas.ll_setIntValue(addr, casFeatCode_tDel, v);}
    
  



  /** initialize variables to correspond with Cas Type and Features
	* @generated
	* @param jcas JCas
	* @param casType Type 
	*/
  public AlternativeSentence_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_representation = jcas.getRequiredFeatureDE(casType, "representation", "uima.cas.String", featOkTst);
    casFeatCode_representation  = (null == casFeat_representation) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_representation).getCode();

 
    casFeat_value = jcas.getRequiredFeatureDE(casType, "value", "uima.cas.FSArray", featOkTst);
    casFeatCode_value  = (null == casFeat_value) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_value).getCode();
 
    casFeat_cDel = jcas.getRequiredFeatureDE(casType, "cDel", "uima.cas.Integer", featOkTst);
    casFeatCode_cDel  = (null == casFeat_cDel) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_cDel).getCode();

 
    casFeat_tDel = jcas.getRequiredFeatureDE(casType, "tDel", "uima.cas.Integer", featOkTst);
    casFeatCode_tDel  = (null == casFeat_tDel) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_tDel).getCode();

  }
}
