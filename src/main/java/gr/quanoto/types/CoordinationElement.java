package gr.quanoto.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

public class CoordinationElement extends Annotation {
	@SuppressWarnings ("hiding")
	public final static int typeIndexID = JCasRegistry
			.register(CoordinationElement.class);

	@SuppressWarnings ("hiding")
	public final static int type = typeIndexID;

	/** @generated
	 */
	@Override
	public int getTypeIndexID() {
		return typeIndexID;
	}

	/** Never called.  Disable default constructor
	 * @generated */
	protected CoordinationElement() {/* intentionally empty block */}

	/** Internal - constructor used by generator
	 * @generated */
	public CoordinationElement(final int addr, final TOP_Type type) {
		super(addr, type);
		this.readObject();
	}

	/** @generated */
	public CoordinationElement(final JCas jcas) {
		super(jcas);
		this.readObject();
	}

	/** @generated */
	public CoordinationElement(final JCas jcas, final int begin, final int end) {
		super(jcas);
		this.setBegin(begin);
		this.setEnd(end);
		this.readObject();
	}

	/**
	 * <!-- begin-user-doc --> Write your own initialization here <!--
	 * end-user-doc -->
	 * 
	 * @generated modifiable
	 */
	private void readObject() {/* default - does nothing empty block */}

	// *--------------*
	// * Feature: cat

	/** getter for cat - gets
	 * @generated
	 * @return value of the feature 
	 */
	public String getCat() {
		if (CoordinationElement_Type.featOkTst
				&& ((CoordinationElement_Type) this.jcasType).casFeat_cat == null) {
			this.jcasType.jcas.throwFeatMissing(
					"cat",
					"gr.quanoto.types.CoordinationElement");
		}
		return this.jcasType.ll_cas
				.ll_getStringValue(
						this.addr,
						((CoordinationElement_Type) this.jcasType).casFeatCode_cat);
	}

	/** setter for cat - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setCat(final String v) {
		if (CoordinationElement_Type.featOkTst
				&& ((CoordinationElement_Type) this.jcasType).casFeat_cat == null) {
			this.jcasType.jcas.throwFeatMissing(
					"cat",
					"gr.quanoto.types.CoordinationElement");
		}
		this.jcasType.ll_cas
				.ll_setStringValue(
						this.addr,
						((CoordinationElement_Type) this.jcasType).casFeatCode_cat,
						v);
	}
}
