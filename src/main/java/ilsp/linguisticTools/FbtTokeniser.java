/*
 * Splits raw, mainly Greek, text into tokens and then prints them one per line, each with a type
 * tag, grouped into sentences. breakIntoTokens cuts the text at punctuation and whitespace and
 * returns the tokens separated by single spaces. On the way it separates dots unless they belong
 * to abbreviations, numbers or units, splits units off numbers, expands elided Greek words marked
 * by an apostrophe, and rejoins numbers broken around punctuation. changeToTETTaggerFormat then
 * tags that space-separated string, and tokenise chains the two. The fields are constant lookup
 * data, so calls share no changing state.
 */
package ilsp.linguisticTools;

import java.util.StringTokenizer;

public class FbtTokeniser {
	
	/**
	 * A single character matching this class of characters: ",-><`:;&\+*!?/\
	 */
	final String punctregex = "[\",-><`:;&\\+\\*!\\?/\\\\]";
	
	
	/**
	 * A string containing abbreviations recognized by the system. 
	 */
	final String abbrs = " μ.χ π.χ κ.κ μ.μ o.k δολ δρχ δραχ δις δισ τρισ τρις σ.σ σ.τ.ε γ.γ γεν δ.σ δηλ ε.α εκατομ ευρωπ ηλεκτρ κ.α κλπ κ.λ.π κ.λπ κ.ο.κ κ.τ.λ λ.χ λιρ π.μ στρεμμ τ.μ μ τρισ χ.α.ω χγρ χιλ χλμ αριθ ε.γ κ.ε ε.ε κτλ αι. εστ. κ. εκ. ";
	/**
	 * Units that isValue tries as suffixes, in this order, and it stops at the first suffix that
	 * matches. Order therefore matters: "χμ" comes before "μ", so "6χμ" becomes "6 χμ"; trying "μ"
	 * first would leave "6χ", which is not a number.
	 */
	final String[] nabbrs = {"μ.χ","π.χ","δολ","δρχ","δις","δισ","δραχ","εκατομ","στρεμμ","τ.μ","τρισ","τρις","χγρ","χιλ","χλμ","χμ","μ","cm","dm","mm","km","m","kb","mb","gb","tb"};
	
	
	/**
	 * Removes common separators and signs, then tests whether the rest parses as an int. So
	 * "1.000,50" becomes "100050" and counts as a number, and so does "50%". A string made only of
	 * those signs becomes empty and fails, and so do digit runs beyond int range.
	 */
	private boolean isNumber(String in){
		if (in.contains(".")){in = in.replace(".", "");}
		if (in.contains(",")){in = in.replace(",", "");}
		if (in.contains("\'")){in = in.replace("\'", "");}
		if (in.contains("`")){in = in.replace("`", "");}
		if (in.contains("%")){in = in.replace("%", "");}
		if (in.contains("-")){in = in.replace("-", "");}
		if (in.contains("+")){in = in.replace("+", "");}
		if (in.contains("*")){in = in.replace("*", "");}
		if (in.contains("/")){in = in.replace("/", "");}
		if (in.contains("=")){in = in.replace("=", "");}

	    try{
	    	Integer.parseInt(in);	      
	    }catch(NumberFormatException ex){
	      return false;
	    }
	    return true;	    
	}
	
	
	/**
	 * Splits a number followed by a unit of measure into "number unit", or returns null.
	 */
	private String isValue(String in){
		if (in.length() < 2){
			return null;
		}
		String measure = "";
		boolean check = false;
		// The string is lower-cased for the check, so units match in any case; a unit followed by
		// a dot is turned into an escaped regex for the split below.
		for (String meas : nabbrs){
			if (in.toLowerCase().endsWith(meas)){
				measure = meas;
				break;
			}
			if (in.toLowerCase().endsWith(meas + ".")){
				measure = meas + "\\.";
				break;
			}
		}
		if (measure.compareTo("") != 0){
			// For "5km", split("km") gives ["5"], so the result is "5 km"; "5KM" gives "5 KM".
			String[] tmp = in.split("(?iu)" + measure);
			// A token that is only the unit, such as "mm", splits into an empty array, so it is
			// returned unchanged followed by a space.
			try {
			check = isNumber(tmp[0]);
			} catch (ArrayIndexOutOfBoundsException e){
				return in + " ";	
			}
			if (check){
				return tmp[0] + " " + in.substring(tmp[0].length());
			}
		}
		return null;
	}
	
	
	/**
	 * Lists the single characters that can sit between two numbers and be joined back into them,
	 * as in "2-6".
	 */
	private boolean isPUN(String in){
	
		if(in.compareTo(".")==0 || in.compareTo(",")==0 || in.compareTo("-")==0 || in.compareTo("*")==0 || in.compareTo("+")==0 || in.compareTo("/")==0){
			return true;
		} else {
			return false;
		}				
		
	}
	
	/**
	 * The abbreviation list is padded with spaces at both ends, so only whole entries match: "κλ"
	 * does not match inside "κλπ".
	 */
	private boolean isABBR(String in){
		boolean flag = false;
		if (abbrs.contains(" " + in.toLowerCase() + " ")){
			flag = true;
		}
		
		if (flag){
			return true;
		}

		return false;
	}
	
	

	/**
	 * <p>This method transforms a string into a string in the format of a tokenized document. In this 
	 * intermediate format, each token occupies one line and next to it, the alias for the type 
	 * (PUNCT, DIG, ...) is included followed by a TAB.</p>
	 * @param utt
	 * @return
	 */
	private String changeToTETTaggerFormat(String utt){
		
		String s = "	(SENT	<S>\n";
		// Offset of the token, starting at 1 and growing by each token's length only; the spaces
		// between tokens are not counted.
		int ind = 1;
		
		StringTokenizer scan = new StringTokenizer(utt, " " , false);
		
		
		while (scan.hasMoreTokens()){
			String curtok = scan.nextToken();
	
			// A full stop, Greek question mark or exclamation mark closes the sentence; a new one
			// opens only if tokens remain, so the output never ends with an empty sentence.
			if (curtok.compareTo(".")==0 || curtok.compareTo(";")==0 || curtok.compareTo("!")==0){
				s = s + "1\\" + String.valueOf(ind) + "	PTERM_P	" + curtok + "\n";
				ind = ind + curtok.length();
				if(scan.hasMoreTokens()){
					s = s + "	)SENT	</S>\n	(SENT	<S>\n";	
				}
			} else if (curtok.compareTo(")")==0 || curtok.compareTo("]")==0 || curtok.compareTo("»")==0 || curtok.compareTo("}")==0){
				s = s + "1\\" + String.valueOf(ind) + "	CPUNCT	" + curtok + "\n";
				ind = ind + curtok.length();
			} else if (curtok.compareTo("(")==0 || curtok.compareTo("[")==0 || curtok.compareTo("«")==0 || curtok.compareTo("{")==0){
				s = s + "1\\" + String.valueOf(ind) + "	OPUNCT	" + curtok + "\n";
				ind = ind + curtok.length();
			} else {
				// isNumber is tried before the punctuation regex, so a lone sign such as "-" fails
				// as a number and falls through to PUNCT.
				if(isNumber(curtok)){
					s = s + "1\\" + String.valueOf(ind) + "	DIG	" + curtok + "\n";
					ind = ind + curtok.length();
				} else if(curtok.matches(punctregex)){
					s = s + "1\\" + String.valueOf(ind) + "	PUNCT	" + curtok + "\n";
					ind = ind + curtok.length();
				} else if(curtok.endsWith(".") && curtok.length() > 1){
					String tmp = curtok.substring(0, curtok.length()-1);
					if (isABBR(tmp)){
						s = s + "1\\" + String.valueOf(ind) + "	NBABBR	" + curtok + "\n";
						ind = ind + curtok.length();
					}else {
						s = s + "1\\" + String.valueOf(ind) + "	TOK	" + curtok + "\n";
						ind = ind + curtok.length();
					}
				}else if(isABBR(curtok)){
					s = s + "1\\" + String.valueOf(ind) + "	NBABBR	" + curtok + "\n";
					ind = ind + curtok.length();
				} else {
					s = s + "1\\" + String.valueOf(ind) + "	TOK	" + curtok + "\n";
					ind = ind + curtok.length();
				}	
			}
		}
		s = s + "	)SENT	</S>\n";
		return s;
	}
	
	
	/**
	 * Separates dots from a token unless they belong to an abbreviation, a number or a measure.
	 */
	private String checkDots(String curtok){
		String sRes = "";
		String newS = "";
		// A token with a trailing dot that is not an abbreviation or a value loses the dot and is
		// checked again, for example "5." gives "5 . " and "καθαρά." gives "καθαρά . ".
		if (curtok.endsWith(".")){
			if (isABBR(curtok)){  
				sRes = sRes + curtok + " ";
			} else if (isABBR(curtok.substring(0, curtok.length()-1))) {
				sRes = sRes + curtok + " ";				  
			} else if ((newS = isValue(curtok)) != null) {
				sRes = sRes + newS + " ";				  
			} else {
				sRes = sRes + checkDots(curtok.substring(0, curtok.length()-1)) + ". ";
			}
		} else if (isABBR(curtok)){  
			sRes = sRes + curtok + " ";
		} else if (isNumber(curtok)) {
			sRes = sRes + curtok + " ";				  
		} else if ((newS = isValue(curtok)) != null) {
			sRes = sRes + newS + " ";
		} else {
			// Any dots left inside become separate tokens, so "α.β" gives "α . β ".
			String[] tmp = curtok.split("\\.");			
			for (int i=0; i<tmp.length; i++){
				if (i == (tmp.length - 1)){
					sRes = sRes + tmp[i] + " ";					
				} else {
					sRes = sRes + tmp[i] + " . ";
				}				
			}				  
		}
		return sRes;
	}
	
	
	public String breakIntoTokens(String sentenceLine){
		
		String sRes = "";			
		// Delimiters are returned as tokens, so each punctuation character becomes a token of its
		// own; an apostrophe splits "σ'" into "σ" and "'".
		String delims = " " + System.getProperty("line.separator") + ",)(]}{[><`\'\"«»:;&-+*!?/\\";
		StringTokenizer scan = new StringTokenizer(sentenceLine, delims, true);

		while (scan.hasMoreTokens()){
			String curtok = scan.nextToken();
			String tmpStr = "";
			// Single dots pass through unchanged; longer tokens containing a dot go to checkDots.
			if (curtok.contains(".") && curtok.length() > 1){
				sRes = sRes + checkDots(curtok);
			} else if ((tmpStr = isValue(curtok)) != null) {
				sRes = sRes + tmpStr + " ";
			} else if(curtok.equals(" ") || curtok.hashCode() == 13){
				// DO NOTHING...
			} else if(curtok.matches("[" + System.getProperty("line.separator") + "]")){
				sRes = sRes + " ";
			} else {
				sRes = sRes + curtok + " ";			
			}

		}
	
		// The leading space lets the elision patterns, which all start with a space, also match
		// the first token.
		sRes = " " + sRes;
		String tmpRes = sRes.toLowerCase();
		
		// Checks are made on the lower-cased copy, and replaceAll uses case-insensitive Unicode
		// matching, so capitalised forms are also rejoined or expanded.
		if (tmpRes.contains(" ό , τι ")) {sRes = sRes.replaceAll("(?iu) ό , τι "," ό,τι ");}
		if (tmpRes.contains(" ο , τιδήποτε ")) {sRes = sRes.replaceAll("(?iu) ο , τιδήποτε "," ο,τιδήποτε ");}
		
		if (tmpRes.contains(" αν ' ")) {sRes = sRes.replaceAll("(?iu) αν ' "," ανά ");}
		if (tmpRes.contains(" αντ ' ")) {sRes = sRes.replaceAll("(?iu) αντ ' "," αντί ");}
		if (tmpRes.contains(" απ ' ")) {sRes = sRes.replaceAll("(?iu) απ ' "," από ");}
		if (tmpRes.contains(" αφ ' ")) {sRes = sRes.replaceAll("(?iu) αφ ' "," από ");}
		if (tmpRes.contains(" γι ' ")) {sRes = sRes.replaceAll("(?iu) γι ' "," γιά ");}
		if (tmpRes.contains(" δι ' ")) {sRes = sRes.replaceAll("(?iu) δι ' "," διά ");}
		if (tmpRes.contains(" εξ ' ")) {sRes = sRes.replaceAll("(?iu) εξ ' "," εκ ");}
		if (tmpRes.contains(" επ ' ")) {sRes = sRes.replaceAll("(?iu) επ ' "," επί ");}
		if (tmpRes.contains(" εφ ' ")) {sRes = sRes.replaceAll("(?iu) εφ ' "," επί ");}
		if (tmpRes.contains(" κατ ' ")) {sRes = sRes.replaceAll("(?iu) κατ ' "," κατά ");}
		if (tmpRes.contains(" καθ ' ")) {sRes = sRes.replaceAll("(?iu) καθ ' "," κατά ");}
		if (tmpRes.contains(" μ ' ")) {sRes = sRes.replaceAll("(?iu) μ ' "," με ");}
		if (tmpRes.contains(" μετ ' ")) {sRes = sRes.replaceAll("(?iu) μετ ' "," μετά ");}
		if (tmpRes.contains(" παρ ' ")) {sRes = sRes.replaceAll("(?iu) παρ ' "," παρά ");}
		if (tmpRes.contains(" σ ' ")) {sRes = sRes.replaceAll("(?iu) σ ' "," σε ");}
		if (tmpRes.contains(" υπ ' ")) {sRes = sRes.replaceAll("(?iu) υπ ' "," υπό ");}
		if (tmpRes.contains(" υφ ' ")) {sRes = sRes.replaceAll("(?iu) υφ ' "," υπό ");}
		
		sRes = sRes.trim();
		
		// rejoin numbers that were split around punctuation
		String[] tmp = sRes.split(" ");
		
		// Example: "2-6χμ" becomes "2 - 6 χμ", and number, sign, number is then joined back into
		// "2-6". The loop stops one triple short of the end.
		if(tmp.length > 3) {
		
			for (int i=0; i<tmp.length-3; i++){
				if(isNumber(tmp[i]) && isPUN(tmp[i+1]) && isNumber(tmp[i+2])){
					sRes = sRes.replace(tmp[i] + " " + tmp[i+1] + " " + tmp[i+2], tmp[i] + tmp[i+1] + tmp[i+2]);
				}
			}
		}
		
		if(tmp.length > 2) {
			
			for (int i=0; i<tmp.length-2; i++){
				// Joins a quote token to the number after it, so "' 90" becomes "'90"; elided
				// words were already expanded above.
				if(tmp[i].compareTo("`")==0 || tmp[i].compareTo("'")==0 && isNumber(tmp[i+1])){
					sRes = sRes.replace(tmp[i] + " " + tmp[i+1], tmp[i] + tmp[i+1]);
				}
			}
		}
		
		return sRes;
	}
	
	
	
	/**
	 * <p>This method tokenizes a string containing the whole text document.</p> 
	 * @param sIn
	 * @return
	 */
	public String tokenise(String sIn){

		// The output of breakIntoTokens is the space-separated form that the tagger step splits
		// again on spaces.
		String ret = changeToTETTaggerFormat(breakIntoTokens(sIn));
		
		return ret;
	}
	
	
	
	
	public static void main(String[] args) {
		
		// Runs the pipeline on a sample sentence containing elisions, abbreviations, sums,
		// brackets and a unit.
		FbtTokeniser fbt = new FbtTokeniser();
		System.out.println(">>> " + fbt.tokenise(" σ' το Άμστερνταμ κλπ. π.χ. σ': Αρθρογραφούσε π.χ σ' 15+6=2010 (επί σειρά ετών] κ.λ.π 2-6χμ 5. Ο οδηγός το έγραφε καθαρά."));
	
	}
	
}
