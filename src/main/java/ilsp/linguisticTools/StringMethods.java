/*
 * Static helpers that map strings by fixed character tables and test strings against fixed regular
 * expressions. fromGreekToGreeklish walks the input left to right. At each position it tries a
 * two-char pair, then a one-char table, then a six-entry table. If none of these set the found
 * flag, it appends a fallback literal.
 */
package ilsp.linguisticTools;

public class StringMethods {

	/**
	 * Converts a greek string to greeklish
	 * @param str_in The greek string to be converted
	 * @return the converted string
	 */
	public static String fromGreekToGreeklish(String str_in){

		// The output is built by repeated String concatenation, so cost grows roughly with the
		// square of the input length.
		String str_out = "";

		// strGr and strEn are parallel: the char at index l of strGr is replaced by the char at
		// index l of strEn. strEn must therefore be at least as long as strGr.
		String strGr = "";
		String strGr2 = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		
		String strEn = "";
		
		boolean isFound = false;

		for (int k=0;k<str_in.length();k++){

			isFound = false;

			for (int l=0;l<strGr.length();l++){
				
				// The two-char checks run only while l is below the last index of strGr, inside
				// the table loop. A match there consumes the pair and leaves the loop.
				if(l<strGr.length()-1){
					
					// The k < length-1 guard keeps charAt(k+1) in range at the last input
					// position.
					if((k<str_in.length()-1) && ((str_in.charAt(k)=='\ufffd') || (str_in.charAt(k)=='\ufffd')) && ((str_in.charAt(k+1)=='\ufffd') || (str_in.charAt(k+1)=='\ufffd'))){
						str_out = str_out+"";
						// Moving k past the first char of the pair, together with the loop's own
						// k++, skips both chars of the pair.
						k++;
						isFound = true;
						break;					
					}
					else if((k<str_in.length()-1) && ((str_in.charAt(k)=='\ufffd') || (str_in.charAt(k)=='\ufffd')) && (str_in.charAt(k+1)=='\ufffd')){
						str_out = str_out+"";
						k++;
						isFound = true;
						break;					
					}
					else if((k<str_in.length()-1) && ((str_in.charAt(k)=='\ufffd') || (str_in.charAt(k)=='\ufffd')) && (str_in.charAt(k+1)=='\ufffd')){
						str_out = str_out+"";
						k++;
						isFound = true;
						break;					
					}
					else if((k<str_in.length()-1) && ((str_in.charAt(k)=='\ufffd') || (str_in.charAt(k)=='\ufffd')) && (str_in.charAt(k+1)=='\ufffd')){
						str_out = str_out+"";
						k++;
						isFound = true;
						break;					
					}
					
					else if((k<str_in.length()-1) && (str_in.charAt(k)=='\ufffd') && (str_in.charAt(k+1)=='\ufffd')){
						str_out = str_out+"";
						k++;
						isFound = true;
						break;					
					}
				}
					
				if (str_in.charAt(k)==strGr.charAt(l)){

					str_out = str_out+strEn.charAt(l);
					
					isFound = true;
					break;
				}
			}

			// Here the position l of the matched char in strGr2 picks which of six literals is
			// appended.
			for (int l=0;l<strGr2.length();l++){
				if (str_in.charAt(k)==strGr2.charAt(l)){
					if (l==0){
						str_out = str_out+"";
						isFound = true;
						break;
					}
					else if(l==1){
						str_out = str_out+"";
						isFound = true;
						break;
					}
					else if(l==2){
						str_out = str_out+"";
						isFound = true;
						break;
					}
					else if(l==3){
						str_out = str_out+"";
						isFound = true;
						break;
					}
					else if(l==4){
						str_out = str_out+"";
						isFound = true;
						break;
					}
					else if(l==5){
						str_out = str_out+"";
						isFound = true;
						break;
					}
				}
			}
			if (isFound==false){
				str_out = str_out+"";
				isFound = true;
			}

		}

		return str_out;
	}
	
	public static boolean containsNumber(String string) {
        // String.matches needs the whole string to fit the pattern, not just a part. The result is
        // true when either pattern matches.
        if (!string.matches("") && !string.matches("")) {
            return false;
        } else {
            return true;
        }
    }
     
    public static boolean isNumber(String string) {
        if (string.matches("")) {
            return true;
        }
        return false;
    }
	
}
