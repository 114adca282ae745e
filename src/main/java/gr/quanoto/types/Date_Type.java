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

public class Date_Type extends Annotation_Type {
	/** @generated
	 * @return the generator for this type
	 */
	@Override
	protected FSGenerator getFSGenerator() {
		return this.fsGenerator;
	}

	/** @generated */
	private final FSGenerator fsGenerator = new FSGenerator() {
		@Override
		public FeatureStructure createFS(final int addr, final CASImpl cas) {
			if (Date_Type.this.useExistingInstance) {
				// Return eq fs instance if already created
				final FeatureStructure fs = Date_Type.this.jcas.getJfsFromCaddr(addr);
				if (fs == null) {
					final FeatureStructure r = new Date(addr, Date_Type.this);
					Date_Type.this.jcas.putJfsFromCaddr(addr, r);
					return r;
				}
				return fs;
			}
			return new Date(addr, Date_Type.this);
		}
	};

	@SuppressWarnings ("hiding")
	public final static int typeIndexID = Date.typeIndexID;

	/**
	 * @generated
	 * @modifiable
	 */
	@SuppressWarnings ("hiding")
	public final static boolean featOkTst = JCasRegistry
			.getFeatOkTst("gr.quanoto.types.Date");

	/* Feature Offsets, init in constructor
	 * @generated 
	 */
	final Feature casFeat_day;

	final int casFeatCode_day;

	/** @generated
	 */
	public int getDay(final int addr) {
		if (Date_Type.featOkTst && this.casFeat_day == null) {
			this.jcas.throwFeatMissing("day", "gr.quanoto.types.Date");
		}
		return this.ll_cas.ll_getIntValue(addr, this.casFeatCode_day);
	}

	/** @generated
	 */
	public void setDay(final int addr, final int v) {
		if (Date_Type.featOkTst && this.casFeat_day == null) {
			this.jcas.throwFeatMissing("day", "gr.quanoto.types.Date");
		}
		this.ll_cas.ll_setIntValue(addr, this.casFeatCode_day, v);
	}

	/* Feature Offsets, init in constructor
	 * @generated 
	 */
	final Feature casFeat_month;

	final int casFeatCode_month;

	/** @generated
	 */
	public int getMonth(final int addr) {
		if (Date_Type.featOkTst && this.casFeat_month == null) {
			this.jcas.throwFeatMissing("month", "gr.quanoto.types.Date");
		}
		return this.ll_cas.ll_getIntValue(addr, this.casFeatCode_month);
	}

	/** @generated
	 */
	public void setMonth(final int addr, final int v) {
		if (Date_Type.featOkTst && this.casFeat_month == null) {
			this.jcas.throwFeatMissing("month", "gr.quanoto.types.Date");
		}
		this.ll_cas.ll_setIntValue(addr, this.casFeatCode_month, v);
	}

	/* Feature Offsets, init in constructor
	 * @generated 
	 */
	final Feature casFeat_year;

	final int casFeatCode_year;

	/** @generated
	 */
	public int getYear(final int addr) {
		if (Date_Type.featOkTst && this.casFeat_year == null) {
			this.jcas.throwFeatMissing("year", "gr.quanoto.types.Date");
		}
		return this.ll_cas.ll_getIntValue(addr, this.casFeatCode_year);
	}

	/** @generated
	 */
	public void setYear(final int addr, final int v) {
		if (Date_Type.featOkTst && this.casFeat_year == null) {
			this.jcas.throwFeatMissing("year", "gr.quanoto.types.Date");
		}
		this.ll_cas.ll_setIntValue(addr, this.casFeatCode_year, v);
	}

	/** initialize variables to correspond with Cas Type and Features
	 * @generated
	 */
	public Date_Type(final JCas jcas, final Type casType) {
		super(jcas, casType);
		this.casImpl.getFSClassRegistry().addGeneratorForType(
				(TypeImpl) this.casType,
				this.getFSGenerator());

		this.casFeat_day = jcas.getRequiredFeatureDE(casType, "day", "uima.cas.Integer", Date_Type.featOkTst);
		this.casFeatCode_day = this.casFeat_day == null ? -1 : ((FeatureImpl) this.casFeat_day)
				.getCode();

		this.casFeat_month = jcas.getRequiredFeatureDE(
				casType,
				"month",
				"uima.cas.Integer",
				Date_Type.featOkTst);
		this.casFeatCode_month = this.casFeat_month == null ? -1 : ((FeatureImpl) this.casFeat_month)
				.getCode();

		this.casFeat_year = jcas.getRequiredFeatureDE(
				casType,
				"year",
				"uima.cas.Integer",
				Date_Type.featOkTst);
		this.casFeatCode_year = this.casFeat_year == null ? -1 : ((FeatureImpl) this.casFeat_year)
				.getCode();
	}
}
