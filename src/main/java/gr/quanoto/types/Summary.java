/*
 * Java cover for a CAS annotation that adds an integer Rank, a float Score and an integer Sref to
 * its begin/end span. Each accessor first checks, when featOkTst is on, that Summary_Type found
 * the feature in the type system. It then reads or writes the value at this instance's addr
 * through the low-level CAS, using the feature code Summary_Type cached. Summary_Type's generator
 * wraps structures already in the CAS through the (addr, type) constructor, while the JCas
 * constructors create new ones.
 */
package gr.quanoto.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

public class Summary extends Annotation {
  @SuppressWarnings("hiding")
  public final static int typeIndexID = JCasRegistry.register(Summary.class);
  @SuppressWarnings("hiding")
  public final static int type = typeIndexID;
  @Override
  public              int getTypeIndexID() {return typeIndexID;}
 
  protected Summary() {}
    
  public Summary(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  public Summary(JCas jcas) {
    super(jcas);
    readObject();
  }

  /**
   * Sets only the span; Rank, Score and Sref must be assigned through their setters afterwards.
   */
  public Summary(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }

  private void readObject() {}
     

  public int getRank() {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_Rank == null)
      jcasType.jcas.throwFeatMissing("Rank", "gr.quanoto.types.Summary");
    return jcasType.ll_cas.ll_getIntValue(addr, ((Summary_Type)jcasType).casFeatCode_Rank);}
    
  public void setRank(int v) {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_Rank == null)
      jcasType.jcas.throwFeatMissing("Rank", "gr.quanoto.types.Summary");
    jcasType.ll_cas.ll_setIntValue(addr, ((Summary_Type)jcasType).casFeatCode_Rank, v);}
    
  

  public float getScore() {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_Score == null)
      jcasType.jcas.throwFeatMissing("Score", "gr.quanoto.types.Summary");
    return jcasType.ll_cas.ll_getFloatValue(addr, ((Summary_Type)jcasType).casFeatCode_Score);}
    
  public void setScore(float v) {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_Score == null)
      jcasType.jcas.throwFeatMissing("Score", "gr.quanoto.types.Summary");
    jcasType.ll_cas.ll_setFloatValue(addr, ((Summary_Type)jcasType).casFeatCode_Score, v);}
    
  

  public int getSref() {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_Sref == null)
      jcasType.jcas.throwFeatMissing("Sref", "gr.quanoto.types.Summary");
    return jcasType.ll_cas.ll_getIntValue(addr, ((Summary_Type)jcasType).casFeatCode_Sref);}
    
  public void setSref(int v) {
    if (Summary_Type.featOkTst && ((Summary_Type)jcasType).casFeat_Sref == null)
      jcasType.jcas.throwFeatMissing("Sref", "gr.quanoto.types.Summary");
    jcasType.ll_cas.ll_setIntValue(addr, ((Summary_Type)jcasType).casFeatCode_Sref, v);}
    
  }
