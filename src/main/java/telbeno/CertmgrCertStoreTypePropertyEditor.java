/*
 * Lets a property sheet show certStoreType as names instead of ints. tagNames[i] and tagValues[i]
 * form pairs, so both arrays must keep the same order and length and match the Certmgr constants.
 * Editing goes from name to Integer through setAsText and back through getAsText.
 */
package telbeno;

import java.beans.PropertyEditorSupport;

public class CertmgrCertStoreTypePropertyEditor extends PropertyEditorSupport {
   private static String[] tagNames =
   {
   "cstUser",
"cstMachine",
"cstPFXFile",
"cstPFXBlob",
"cstJKSFile",
"cstJKSBlob",
"cstPEMKeyFile",
"cstPEMKeyBlob",
"cstPublicKeyFile",
"cstPublicKeyBlob",
"cstSSHPublicKeyBlob",
"cstP7BFile",
"cstP7BBlob",
"cstSSHPublicKeyFile",
"cstPPKFile",
"cstPPKBlob",
"cstXMLFile",
"cstXMLBlob"
   };
   private static int[] tagValues =
   {
   0,
1,
2,
3,
4,
5,
6,
7,
8,
9,
10,
11,
12,
13,
14,
15,
16,
17
   };

   public String[] getTags() { return tagNames; }
   /**
    * Produces the bare number, for example "4" for cstJKSFile, not the constant's name.
    */
   public String getJavaInitializationString() { return getValue().toString(); }
   /**
    * The current value must be an Integer, otherwise the cast throws. Values with no entry, such
    * as 18, are shown as an empty string.
    */
   public String getAsText() {
      int currentIndex = ((Integer)getValue()).intValue();
      for (int i = 0; i < tagValues.length; ++i) {
         if (currentIndex == tagValues[i]) {
            return tagNames[i];
         }
      }
      return "";
   }

   /**
    * Matching is case-sensitive: "cstPFXBlob" sets 3, while "cstpfxblob" or any unknown text
    * throws IllegalArgumentException.
    */
   public void setAsText(String tagName) {
      for (int i = 0; i < tagNames.length; ++i) {
         if (tagName.equals(tagNames[i])) {
            setValue(new java.lang.Integer(tagValues[i]));
            return;
         }
      }
      throw new IllegalArgumentException("bad property value");
   }
}
