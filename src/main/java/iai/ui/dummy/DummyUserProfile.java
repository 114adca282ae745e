/*
 * Keeps a user profile in memory: a fixed id and language pair plus two growing lists, one of
 * sentence pairs and one of translation pairs, filled through the overloaded add methods. The
 * getters return the live lists, so pairs added later are seen through lists fetched earlier.
 * UserSession treats a profile with both lists empty as empty. commitChangedSent starts true and
 * can be switched by its setter.
 */
package iai.ui.dummy;

import iai.globals.Language;
import iai.ui.profile.IUserProfile;
import iai.ui.profile.IUserSentPair;
import iai.ui.profile.IUserTransPair;

import java.util.ArrayList;
import java.util.List;

public class DummyUserProfile implements IUserProfile{
	private final List<IUserTransPair> transPairs;
	private final List<IUserSentPair> sentPairs;
	private final Language srcLang;
	private final Language tgtLang;
	private final int id;
	private boolean commitChangedSent;
	
	public DummyUserProfile(int id, Language srcLang, Language tgtLang) {
		this.transPairs=new ArrayList<IUserTransPair>();
		this.sentPairs=new ArrayList<IUserSentPair>();
		this.id=id;
		this.srcLang=srcLang;
		this.tgtLang=tgtLang;
		commitChangedSent=true;
	}

	/**
	 * Java picks the add overload by the argument's static type.
	 */
	public void add(IUserSentPair pair){
		sentPairs.add(pair);
	}

	public void add(IUserTransPair pair){
		transPairs.add(pair);
	}
	
	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public List<IUserSentPair> getSentPairs(){
		return sentPairs;
	}

	@Override
	public Language getSourceLang() {
		return srcLang;
	}

	@Override
	public Language getTargetLang() {
		return tgtLang;
	}

	@Override
	public List<IUserTransPair> getTransPairs() {
		return transPairs;
	}

	@Override
	public boolean isCommitChangedSent() {
		return commitChangedSent;
	}
	
	public void setCommitChangedSent(boolean commitChangedSent){
		this.commitChangedSent=commitChangedSent;
	}
}
