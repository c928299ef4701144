/*
 * Normalizes the start of a phone number as the user types and returns the rewritten text with the
 * cursor position to use. Checks run in order, and the first match wins.
 */
package com.altadex.oauth2ui.misc

import android.util.Pair

object PhoneNumberFilter {

    //replace additional plus char
    //and return startPosition in new string.
    fun filter(inputText :String) : Pair<String ,Int > {
        if (inputText.length >=2 && inputText.substring(0,2) == "++"){
            return Pair(inputText.replaceFirst("\\+\\+".toRegex(),"\\+"), 1)
        }

        if (inputText.length >=2 && inputText.substring(0,2) == "00"){
            return Pair(inputText.replaceFirst("00".toRegex(),"\\+"), 1)
        }


        //Prevent to write 0+4326...
        if (inputText.length >=2 && inputText.substring(0,2) == "0+"){
            return Pair(inputText.replaceFirst("0\\+".toRegex(),"\\+"), 1)
        }

        //Prevent to write 011796
        if (inputText.length >=2 && inputText.substring(0,1) == "0"){
            // With "00" and "0+" already handled, this drops the character after a leading zero:
            // "01" becomes "0", with the cursor at 1.
            return Pair(inputText.replaceFirst("${inputText.substring(0,2)}".toRegex(),"0"), 1)
        }

        // Moves a plus typed second to the front: "7+1" becomes "+71".
        if (inputText.length >=2 && inputText[1] == '+'){
            val separator = inputText.substring(0,1) + "\\+"
            val replace = "\\+" + inputText.substring(0,1)

            return Pair(inputText.replaceFirst(separator.toRegex(),replace), 1)
        }

        if (inputText.length >=2 && inputText.substring(0,2) == "+0"){
            return Pair(inputText.replaceFirst("\\+0".toRegex(),"\\+"), 1)
        }

        // Puts "+" in front of text that starts with any other digit or character and places the
        // cursor at the end: "7" becomes "+7", with the cursor at 2.
        if (inputText.isNotEmpty() && inputText.substring(0,1) !="+" && inputText.substring(0,1) !="0")
        return  Pair("+$inputText", inputText.length +1)

        // Text that starts with "+" and contains more pluses keeps only the one at the front:
        // "+4+5" becomes "+45", with the cursor at 3.
        if (inputText.length >=2 && inputText.substring(1).contains("+")){
            val replace = "+${inputText.replace("\\+".toRegex(),"")}"
            return Pair(replace, replace.length)
        }
        return Pair(inputText, inputText.length)
    }
}
