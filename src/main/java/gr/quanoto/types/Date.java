package gr.quanoto.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;

public class Date extends Annotation {
	@SuppressWarnings ("hiding")
	public final static int typeIndexID = JCasRegistry.register(Date.class);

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
	protected Date() {/* intentionally empty block */}

	/** Internal - constructor used by generator
	 * @generated */
	public Date(final int addr, final TOP_Type type) {
		super(addr, type);
		this.readObject();
	}

	/** @generated */
	public Date(final JCas jcas) {
		super(jcas);
		this.readObject();
	}

	/** @generated */
	public Date(final JCas jcas, final int begin, final int end) {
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
	// * Feature: day

	/** getter for day - gets
	 * @generated
	 * @return value of the feature 
	 */
	public int getDay() {
		if (Date_Type.featOkTst && ((Date_Type) this.jcasType).casFeat_day == null) {
			this.jcasType.jcas.throwFeatMissing("day", "gr.quanoto.types.Date");
		}
		return this.jcasType.ll_cas.ll_getIntValue(
				this.addr,
				((Date_Type) this.jcasType).casFeatCode_day);
	}

	/** setter for day - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setDay(final int v) {
		if (Date_Type.featOkTst && ((Date_Type) this.jcasType).casFeat_day == null) {
			this.jcasType.jcas.throwFeatMissing("day", "gr.quanoto.types.Date");
		}
		this.jcasType.ll_cas.ll_setIntValue(
				this.addr,
				((Date_Type) this.jcasType).casFeatCode_day,
				v);
	}

	// *--------------*
	// * Feature: month

	/** getter for month - gets
	 * @generated
	 * @return value of the feature 
	 */
	public int getMonth() {
		if (Date_Type.featOkTst && ((Date_Type) this.jcasType).casFeat_month == null) {
			this.jcasType.jcas.throwFeatMissing("month", "gr.quanoto.types.Date");
		}
		return this.jcasType.ll_cas.ll_getIntValue(
				this.addr,
				((Date_Type) this.jcasType).casFeatCode_month);
	}

	/** setter for month - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setMonth(final int v) {
		if (Date_Type.featOkTst && ((Date_Type) this.jcasType).casFeat_month == null) {
			this.jcasType.jcas.throwFeatMissing("month", "gr.quanoto.types.Date");
		}
		this.jcasType.ll_cas.ll_setIntValue(
				this.addr,
				((Date_Type) this.jcasType).casFeatCode_month,
				v);
	}

	// *--------------*
	// * Feature: year

	/** getter for year - gets
	 * @generated
	 * @return value of the feature 
	 */
	public int getYear() {
		if (Date_Type.featOkTst && ((Date_Type) this.jcasType).casFeat_year == null) {
			this.jcasType.jcas.throwFeatMissing("year", "gr.quanoto.types.Date");
		}
		return this.jcasType.ll_cas.ll_getIntValue(
				this.addr,
				((Date_Type) this.jcasType).casFeatCode_year);
	}

	/** setter for year - sets  
	 * @generated
	 * @param v value to set into the feature 
	 */
	public void setYear(final int v) {
		if (Date_Type.featOkTst && ((Date_Type) this.jcasType).casFeat_year == null) {
			this.jcasType.jcas.throwFeatMissing("year", "gr.quanoto.types.Date");
		}
		this.jcasType.ll_cas.ll_setIntValue(
				this.addr,
				((Date_Type) this.jcasType).casFeatCode_year,
				v);
	}
}
