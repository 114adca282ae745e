package gr.quanoto.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;

/** 
 * @generated */
public class AlternativeSentences extends Annotation {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(AlternativeSentences.class);
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int type = typeIndexID;
  /** @generated  */
  @Override
  public              int getTypeIndexID() {return typeIndexID;}
 
  /** Never called.  Disable default constructor
   * @generated */
  protected AlternativeSentences() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated
   * @param addr low level Feature Structure reference
   * @param type the type of this Feature Structure 
   */
  public AlternativeSentences(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public AlternativeSentences(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated */  
  public AlternativeSentences(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }   

  /** <!-- begin-user-doc -->
    * Write your own initialization here
    * <!-- end-user-doc -->
  @generated modifiable */
  private void readObject() {/*default - does nothing empty block */}
     
 
    
  //*--------------*
  //* Feature: AlternativeSentences

  /** getter for AlternativeSentences - gets 
   * @generated
   * @return value of the feature 
   */
  public FSArray getAlternativeSentences() {
    if (AlternativeSentences_Type.featOkTst && ((AlternativeSentences_Type)jcasType).casFeat_AlternativeSentences == null)
      jcasType.jcas.throwFeatMissing("AlternativeSentences", "gr.quanoto.types.AlternativeSentences");
    return (FSArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((AlternativeSentences_Type)jcasType).casFeatCode_AlternativeSentences)));}
    
  /** setter for AlternativeSentences - sets  
   * @generated
   * @param v value to set into the feature 
   */
  public void setAlternativeSentences(FSArray v) {
    if (AlternativeSentences_Type.featOkTst && ((AlternativeSentences_Type)jcasType).casFeat_AlternativeSentences == null)
      jcasType.jcas.throwFeatMissing("AlternativeSentences", "gr.quanoto.types.AlternativeSentences");
    jcasType.ll_cas.ll_setRefValue(addr, ((AlternativeSentences_Type)jcasType).casFeatCode_AlternativeSentences, jcasType.ll_cas.ll_getFSRef(v));}
    
  /** indexed getter for AlternativeSentences - gets an indexed value - 
   * @generated
   * @param i index in the array to get
   * @return value of the element at index i 
   */
  public AlternativeSentence getAlternativeSentences(int i) {
    if (AlternativeSentences_Type.featOkTst && ((AlternativeSentences_Type)jcasType).casFeat_AlternativeSentences == null)
      jcasType.jcas.throwFeatMissing("AlternativeSentences", "gr.quanoto.types.AlternativeSentences");
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((AlternativeSentences_Type)jcasType).casFeatCode_AlternativeSentences), i);
    return (AlternativeSentence)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((AlternativeSentences_Type)jcasType).casFeatCode_AlternativeSentences), i)));}

  /** indexed setter for AlternativeSentences - sets an indexed value - 
   * @generated
   * @param i index in the array to set
   * @param v value to set into the array 
   */
  public void setAlternativeSentences(int i, AlternativeSentence v) { 
    if (AlternativeSentences_Type.featOkTst && ((AlternativeSentences_Type)jcasType).casFeat_AlternativeSentences == null)
      jcasType.jcas.throwFeatMissing("AlternativeSentences", "gr.quanoto.types.AlternativeSentences");
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((AlternativeSentences_Type)jcasType).casFeatCode_AlternativeSentences), i);
    jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((AlternativeSentences_Type)jcasType).casFeatCode_AlternativeSentences), i, jcasType.ll_cas.ll_getFSRef(v));}
  }
