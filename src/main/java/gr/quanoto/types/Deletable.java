package gr.quanoto.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP_Type;

public class Deletable extends Annotation {
	@SuppressWarnings ("hiding")
	public final static int typeIndexID = JCasRegistry
			.register(Deletable.class);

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
	protected Deletable() {/* intentionally empty block */}

	/** Internal - constructor used by generator
	 * @generated */
	public Deletable(final int addr, final TOP_Type type) {
		super(addr, type);
		this.readObject();
	}

	/** @generated */
	public Deletable(final JCas jcas) {
		super(jcas);
		this.readObject();
	}

	/** @generated */
	public Deletable(final JCas jcas, final int begin, final int end) {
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
	// * Feature: relevance

	/** getter for relevance - gets Contains the relevance of the annotation
	 * @generated
	 * @return value of the feature 
	 */
	public double getRelevance() {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_relevance == null) {
			this.jcasType.jcas.throwFeatMissing(
					"relevance",
					"gr.quanoto.types.Deletable");
		}
		return this.jcasType.ll_cas
				.ll_getDoubleValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_relevance);
	}

	/** setter for relevance - sets Contains the relevance of the annotation 
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setRelevance(final double v) {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_relevance == null) {
			this.jcasType.jcas.throwFeatMissing(
					"relevance",
					"gr.quanoto.types.Deletable");
		}
		this.jcasType.ll_cas
				.ll_setDoubleValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_relevance,
						v);
	}

	// *--------------*
	// * Feature: value

	/** getter for value - gets List of suggested values
	 * @generated
	 * @return value of the feature 
	 */
	public FSArray getValue() {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_value == null) {
			this.jcasType.jcas.throwFeatMissing("value", "gr.quanoto.types.Deletable");
		}
		return (FSArray) (this.jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas
				.ll_getRefValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_value)));
	}

	/** setter for value - sets List of suggested values 
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setValue(final FSArray v) {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_value == null) {
			this.jcasType.jcas.throwFeatMissing("value", "gr.quanoto.types.Deletable");
		}
		this.jcasType.ll_cas.ll_setRefValue(
				this.addr,
				((Deletable_Type) this.jcasType).casFeatCode_value,
				this.jcasType.ll_cas.ll_getFSRef(v));
	}

	/** indexed getter for value - gets an indexed value - List of suggested values
	 * @generated
	 * @param i index in the array to get
	 * @return value of the element at index i 
	 */
	public Annotation getValue(final int i) {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_value == null) {
			this.jcasType.jcas.throwFeatMissing("value", "gr.quanoto.types.Deletable");
		}
		this.jcasType.jcas.checkArrayBounds(
				this.jcasType.ll_cas.ll_getRefValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_value),
				i);
		return (Annotation) (this.jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas
				.ll_getRefArrayValue(
						this.jcasType.ll_cas.ll_getRefValue(
								this.addr,
								((Deletable_Type) this.jcasType).casFeatCode_value),
						i)));
	}

	/** indexed setter for value - sets an indexed value - List of suggested values
	 * @generated
	 * @param i index in the array to set
	 * @param v value to set into the array 
	 */
	public void setValue(final int i, final Annotation v) {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_value == null) {
			this.jcasType.jcas.throwFeatMissing("value", "gr.quanoto.types.Deletable");
		}
		this.jcasType.jcas.checkArrayBounds(
				this.jcasType.ll_cas.ll_getRefValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_value),
				i);
		this.jcasType.ll_cas.ll_setRefArrayValue(
				this.jcasType.ll_cas.ll_getRefValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_value),
				i,
				this.jcasType.ll_cas.ll_getFSRef(v));
	}

	// *--------------*
	// * Feature: applied

	/** getter for applied - gets Sgnals whether the modification has been applied .
	 * @generated
	 * @return value of the feature 
	 */
	public boolean getApplied() {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_applied == null) {
			this.jcasType.jcas
					.throwFeatMissing(
							"applied",
							"gr.quanoto.types.Deletable");
		}
		return this.jcasType.ll_cas
				.ll_getBooleanValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_applied);
	}

	/** setter for applied - sets Sgnals whether the modification has been applied . 
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setApplied(final boolean v) {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_applied == null) {
			this.jcasType.jcas
					.throwFeatMissing(
							"applied",
							"gr.quanoto.types.Deletable");
		}
		this.jcasType.ll_cas
				.ll_setBooleanValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_applied,
						v);
	}

	// *--------------*
	// * Feature: head

	/** getter for head - gets Remembers which token is the head
	 * @generated
	 * @return value of the feature 
	 */
	public Token getHead() {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_head == null) {
			this.jcasType.jcas.throwFeatMissing("head", "gr.quanoto.types.Deletable");
		}
		return (Token) (this.jcasType.ll_cas.ll_getFSForRef(this.jcasType.ll_cas
				.ll_getRefValue(
						this.addr,
						((Deletable_Type) this.jcasType).casFeatCode_head)));
	}

	/** setter for head - sets Remembers which token is the head 
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setHead(final Token v) {
		if (Deletable_Type.featOkTst
				&& ((Deletable_Type) this.jcasType).casFeat_head == null) {
			this.jcasType.jcas.throwFeatMissing("head", "gr.quanoto.types.Deletable");
		}
		this.jcasType.ll_cas.ll_setRefValue(
				this.addr,
				((Deletable_Type) this.jcasType).casFeatCode_head,
				this.jcasType.ll_cas.ll_getFSRef(v));
	}
}
