/*
 * Pairs a source sentence with its target sentence; toString joins them as source<=>target, for
 * example "a<=>b".
 */
package iai.ui.dummy;

import iai.ui.profile.IUserSentPair;

public class DummyUserSentPair implements IUserSentPair{
	private final String sSent;
	private final String tSent;
	
	public DummyUserSentPair(String sSent, String tSent) {
		this.sSent=sSent;
		this.tSent=tSent;
	}

	@Override
	public String getSourceLangSentence() {
		return sSent;
	}

	@Override
	public String getTargetLangSentence() {
		return tSent;
	}
	
	@Override
	public String toString(){
		return new StringBuilder()
		.append(sSent)
		.append("<=>")
		.append(tSent)
		.toString();
	}
}
