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
public class Summary_Type extends Annotation_Type {
  /** @generated
   * @return the generator for this type
   */
  @Override
  protected FSGenerator getFSGenerator() {return fsGenerator;}
  /** @generated */
  private final FSGenerator fsGenerator = 
    new FSGenerator() {
      public FeatureStructure createFS(int addr, CASImpl cas) {
  			  if (Summary_Type.this.useExistingInstance) {
  			    // Return eq fs instance if already created
  			    FeatureStructure fs = Summary_Type.this.jcas.getJfsFromCaddr(addr);
  			    if (null == fs) {
  			      fs = new Summary(addr, Summary_Type.this);
  			      Summary_Type.this.jcas.putJfsFromCaddr(addr, fs);
  			      return fs;
  			    }
  			    return fs;
  			  } else return new Summary(addr, Summary_Type.this);
  			  }
    };
  /** @generated */
  @SuppressWarnings("hiding")
  public final static int typeIndexID = Summary.typeIndexID;
  /** @generated 
     @modifiable */
  @SuppressWarnings("hiding")
  public final static boolean featOkTst = JCasRegistry.getFeatOkTst("gr.quanoto.types.Summary");
 
  /** @generated */
  final Feature casFeat_Rank;
  /** @generated */
  final int     casFeatCode_Rank;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public int getRank(int addr) {
        if (featOkTst && casFeat_Rank == null)
      jcas.throwFeatMissing("Rank", "gr.quanoto.types.Summary");
    return ll_cas.ll_getIntValue(addr, casFeatCode_Rank);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setRank(int addr, int v) {
        if (featOkTst && casFeat_Rank == null)
      jcas.throwFeatMissing("Rank", "gr.quanoto.types.Summary");
    ll_cas.ll_setIntValue(addr, casFeatCode_Rank, v);}
    
  
 
  /** @generated */
  final Feature casFeat_Score;
  /** @generated */
  final int     casFeatCode_Score;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public float getScore(int addr) {
        if (featOkTst && casFeat_Score == null)
      jcas.throwFeatMissing("Score", "gr.quanoto.types.Summary");
    return ll_cas.ll_getFloatValue(addr, casFeatCode_Score);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setScore(int addr, float v) {
        if (featOkTst && casFeat_Score == null)
      jcas.throwFeatMissing("Score", "gr.quanoto.types.Summary");
    ll_cas.ll_setFloatValue(addr, casFeatCode_Score, v);}
    
  
 
  /** @generated */
  final Feature casFeat_Sref;
  /** @generated */
  final int     casFeatCode_Sref;
  /** @generated
   * @param addr low level Feature Structure reference
   * @return the feature value 
   */ 
  public int getSref(int addr) {
        if (featOkTst && casFeat_Sref == null)
      jcas.throwFeatMissing("Sref", "gr.quanoto.types.Summary");
    return ll_cas.ll_getIntValue(addr, casFeatCode_Sref);
  }
  /** @generated
   * @param addr low level Feature Structure reference
   * @param v value to set 
   */    
  public void setSref(int addr, int v) {
        if (featOkTst && casFeat_Sref == null)
      jcas.throwFeatMissing("Sref", "gr.quanoto.types.Summary");
    ll_cas.ll_setIntValue(addr, casFeatCode_Sref, v);}
    
  



  /** 
  * Initialize this instance
  * @generated
  * @param jcas JCas
  * @param casType Type 
  */
  public Summary_Type(JCas jcas, Type casType) {
    super(jcas, casType);
    casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl)this.casType, getFSGenerator());
 
    casFeat_Rank = jcas.getRequiredFeatureDE(casType, "Rank", "uima.cas.Integer", featOkTst);
    casFeatCode_Rank  = (null == casFeat_Rank) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_Rank).getCode();
 
    casFeat_Score = jcas.getRequiredFeatureDE(casType, "Score", "uima.cas.Float", featOkTst);
    casFeatCode_Score  = (null == casFeat_Score) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_Score).getCode();
 
    casFeat_Sref = jcas.getRequiredFeatureDE(casType, "Sref", "uima.cas.Integer", featOkTst);
    casFeatCode_Sref  = (null == casFeat_Sref) ? JCas.INVALID_FEATURE_CODE : ((FeatureImpl)casFeat_Sref).getCode();
  }
}
