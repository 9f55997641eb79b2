/*
 * Texts of the applet in each language, one column a language: 0 Spanish, 1 English, 2 French,
 * 3 Russian, 4 Chinese. Also recodes the device's display text, read one byte a char, to Unicode.
 */
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class Languages
{
  /*  Metering label  */
  static final String[][] txtSnapShotEvents =
  {
    {"Medida :", "Metering :", "Mesure :", "Замер :", "计量 :"}
  };

  /*  Metering names; the English column is the one the device sends  */
  private static final String[][] txtMeterings =
  {
    {"Tensión", "Voltage", "Tension", "Напряжение", "电压"},
    {"Corriente", "Current", "Courant", "Ток", "电流"},
    {"Frecuencia", "Frequency", "Fréquence", "Частота", "频率"},
    {"Potencia", "Power", "Puissance", "Мощность", "功率"},
    {"Factor de potencia", "Power factor", "Facteur de puissance", "Коэффициент мощности", "功率因数"}
  };

  /*	Metering token "Name=value unit" with its name in language iIdioma	*/
  String DameTxtSnapShotEvMetering(String sToken, int iIdioma)
  {
    for(int i=0; i<txtMeterings.length; i++)
    {
      String sNombre = txtMeterings[i][1] + "=";
      if(sToken.startsWith(sNombre))
        return txtMeterings[i][iIdioma] + sToken.substring(sNombre.length() - 1);
    }
    return sToken;
  }

  /*	Device bytes as windows-1251 text	*/
  String DameStringUnicode(String s)
  {
    return new String(s.getBytes(StandardCharsets.ISO_8859_1), Charset.forName("windows-1251"));
  }

  /*	Device bytes as GB2312 text, as the ST7920 display controller holds it	*/
  String DameStringUnicodeFromST7920(String s)
  {
    return new String(s.getBytes(StandardCharsets.ISO_8859_1), Charset.forName("GB2312"));
  }
}
