package gr.quanoto.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

/** The part-of-speech tag of a token, in its value
 * @generated */
public class PosTag extends Annotation {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(PosTag.class);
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
  protected PosTag() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated
   * @param addr low level Feature Structure reference
   * @param type the type of this Feature Structure 
   */
  public PosTag(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public PosTag(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** @generated */  
  public PosTag(JCas jcas, int begin, int end) {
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
  //* Feature: value

  /** getter for value - gets 
   * @generated
   * @return value of the feature 
   */
  public String getValue() {
    if (PosTag_Type.featOkTst && ((PosTag_Type)jcasType).casFeat_value == null)
      jcasType.jcas.throwFeatMissing("value", "gr.quanoto.types.PosTag");
    return jcasType.ll_cas.ll_getStringValue(addr, ((PosTag_Type)jcasType).casFeatCode_value);}
    
  /** setter for value - sets  
   * @generated
   * @param v value to set into the feature 
   */
  public void setValue(String v) {
    if (PosTag_Type.featOkTst && ((PosTag_Type)jcasType).casFeat_value == null)
      jcasType.jcas.throwFeatMissing("value", "gr.quanoto.types.PosTag");
    jcasType.ll_cas.ll_setStringValue(addr, ((PosTag_Type)jcasType).casFeatCode_value, v);}    
  }
