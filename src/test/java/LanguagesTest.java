/*
 * Checks the label table and the metering renaming in Languages, and that both recoding methods
 * turn text carried one byte a char back into Unicode while the ASCII part passes through
 * unchanged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguagesTest
{
  private final Languages idiomas = new Languages();

  @Test
  public void labelHasATextForEachLanguageWithEnglishInColumnOne()
  {
    assertEquals(5, Languages.txtSnapShotEvents[0].length);
    assertEquals("Metering :", Languages.txtSnapShotEvents[0][1]);
  }

  @Test
  public void knownMeteringNamesAreTranslatedAndTheRestIsKept()
  {
    assertEquals("Tensión=230.2 V", idiomas.DameTxtSnapShotEvMetering("Voltage=230.2 V", 0));
    assertEquals("Facteur de puissance=0.91", idiomas.DameTxtSnapShotEvMetering("Power factor=0.91", 2));
    assertEquals("Мощность=13.9 kW", idiomas.DameTxtSnapShotEvMetering("Power=13.9 kW", 3));
    assertEquals("Energy=5 kWh", idiomas.DameTxtSnapShotEvMetering("Energy=5 kWh", 4));
    // A name matches only with its = attached, so Powerline=1 misses Power= and is returned as
    // sent; on a match the tail is cut at the prefix length minus one, as Voltage= (8 chars) keeps
    // substring(7), the = onward.
    assertEquals("Powerline=1", idiomas.DameTxtSnapShotEvMetering("Powerline=1", 4));
  }

  @Test
  public void deviceBytesAreRecodedAndAsciiIsKept()
  {
    assertEquals("Питание L1", idiomas.DameStringUnicode("\u00cf\u00e8\u00f2\u00e0\u00ed\u00e8\u00e5 L1"));
    assertEquals("电压 L1", idiomas.DameStringUnicodeFromST7920("\u00b5\u00e7\u00d1\u00b9 L1"));
  }
}
