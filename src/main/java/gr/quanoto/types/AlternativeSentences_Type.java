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
public class AlternativeSentences_Type extends Annotation_Type {
  /** @generated 
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			 if (AlternativeSentences_Type.this.useExistingInstance) {
  			   // Return eq fs instance if already created
  		     FeatureStructure fs = AlternativeSentences_Type.this.jcas.getJfsFromCaddr(addr);
  		     if (null == fs) {
  		       fs = new AlternativeSentences(addr, AlternativeSentences_Type.this);
  			   AlternativeSentences_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			   return fs;
  		     }
  		     return fs;
        } else return new AlternativeSentences(addr, AlternativeSentences_Type.this);
  	  }
    };
  /** @generated */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = AlternativeSentences.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings ("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("gr.quanoto.types.AlternativeSentences");
 
  /** @generated */
  final Feature casFeat_AlternativeSentences;
  /** @generated */
  final int     casFeatCode_AlternativeSentences;
  /** @generated */ 
  public int getAlternativeSentences(int addr) {
        if (featOkTst && casFeat_AlternativeSentences == null)
      jcas.throwFeatMissing("AlternativeSentences", "gr.quanoto.types.AlternativeSentences");
    return ll_cas.ll_getRefValue(addr, casFeatCode_AlternativeSentences);
  }
  /** @generated */    
  public void setAlternativeSentences(int addr, int v) {
        if (featOkTst && casFeat_AlternativeSentences == null)
      jcas.throwFeatMissing("AlternativeSentences", "gr.quanoto.types.AlternativeSentences");
    ll_cas.ll_setRefValue(addr, casFeatCode_AlternativeSentences, v);}
    
   /** @generated */
  public int getAlternativeSentences(int addr, int i) {
        if (featOkTst && casFeat_AlternativeSentences == null)
      jcas.throwFeatMissing("AlternativeSentences", "gr.quanoto.types.AlternativeSentences");
    if (lowLevelTypeChecks)
      return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_AlternativeSentences), i, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_AlternativeSentences), i);
  return ll_cas.ll_getRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_AlternativeSentences), i);
  }
   
  /** @generated */ 
  public void setAlternativeSentences(int addr, int i, int v) {
        if (featOkTst && casFeat_AlternativeSentences == null)
      jcas.throwFeatMissing("AlternativeSentences", "gr.quanoto.types.AlternativeSentences");
    if (lowLevelTypeChecks)
      ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_AlternativeSentences), i, v, true);
    jcas.checkArrayBounds(ll_cas.ll_getRefValue(addr, casFeatCode_AlternativeSentences), i);
    ll_cas.ll_setRefArrayValue(ll_cas.ll_getRefValue(addr, casFeatCode_AlternativeSentences), i, v);
  }
 



  /** initialize variables to correspond with Cas Type and Features
	* @generated
	* @param jcas JCas
	* @param casType Type 
	*/
  public AlternativeSentences_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());

 
    casFeat_AlternativeSentences = jcas.getRequiredFeatureDE(casType, "AlternativeSentences", "uima.cas.FSArray", featOkTst);
    casFeatCode_AlternativeSentences  = (null == casFeat_AlternativeSentences) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_AlternativeSentences).getCode();

  }
}
