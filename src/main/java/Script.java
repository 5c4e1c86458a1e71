/**
 * Every text of the game in English (0) and Spanish (1), upper case for the font.
 */
public final class Script {
  /**
   * Indexed by language, so 0 is English and 1 is Spanish, the same order as the rows of every
   * table below.
   */
  public static final String[] languageNames = {"ENGLISH", "ESPAÑOL"};
  /**
   * Number of rows in each table here; the language index kept by GameCanvas has to stay below it.
   */
  public static final int languageCount = 2;

  /**
   * One row per language, with 37 entries in each row, and a given index holds the same text in
   * both rows. PlayScreen uses 2 and 3 as the soft key labels and 4 as a prefix with the level
   * number appended, so level index 1 shows LEVEL 2.
   */
  public static final String[][] texts = {
    {"SOUND ON?", "QUIT THE GAME?", "RESTART", "MENU", "LEVEL ", "", "", "YES", "NO", "", "BACK", "",
      "SELECT", "", "", "", "", "", "", "", "PLAY", "OPTIONS", "EXIT", "SOUND ", "ON", "OFF", "STORY",
      "HELP", "", "LANGUAGE", "STORY", "HELP", "NEW GAME", "CONTINUE", "A NEW GAME", "LOSES YOUR",
      "PROGRESS. SURE?"},
    {"¿ACTIVAR SONIDO?", "¿SALIR DEL JUEGO?", "REINICIAR", "MENÚ", "NIVEL ", "", "", "SÍ", "NO", "",
      "VOLVER", "", "ELEGIR", "", "", "", "", "", "", "", "JUGAR", "OPCIONES", "SALIR", "SONIDO ",
      "SÍ", "NO", "HISTORIA", "AYUDA", "", "IDIOMA", "HISTORIA", "AYUDA", "NUEVO JUEGO", "CONTINUAR",
      "UN JUEGO NUEVO", "BORRA TU", "PROGRESO. ¿SEGURO?"}
  };

  /**
   * Story lines, eight per language.
   */
  public static final String[][] episodeLines = {
    {"WINTER CAME EARLY", "AND THE LITTLE ONES", "ARE FAR FROM HOME.", "HELP THEM DOWN", "THE ICE, SO THAT",
      "THEIR LEADER CAN", "TAKE THEM ALL BACK", "TO THE WARM HOUSE."},
    {"EL INVIERNO LLEGÓ", "PRONTO Y LOS PEQUES", "ESTÁN LEJOS DE CASA.", "AYÚDALOS A BAJAR", "EL HIELO PARA QUE",
      "SU GUÍA LOS LLEVE", "A TODOS DE VUELTA", "A LA CASA CALIENTE."}
  };

  /**
   * Help lines per language; the two rows differ in length, with 14 lines in English and 15 in
   * Spanish.
   */
  public static final String[][] helpLines = {
    {"THE ARROWS OR 2 4 6 8", "MOVE THE CURSOR.", "FIRE OR 5 HOLDS ONE.", "LEFT OR 4 PUSHES IT", "LEFT, RIGHT OR 6 RIGHT.",
      "FIRE OR 5 MAKES A", "BUMPER OR SHOVER ACT.", "UP OR DOWN LETS GO.", "SEND THE LEADER LAST,", "WHEN ALL THE OTHERS",
      "ARE DONE AND NO", "PICKUP IS LEFT.", "LEFT SOFT KEY: RESTART.", "RIGHT SOFT KEY: MENU."},
    {"FLECHAS O 2 4 6 8", "MUEVEN EL CURSOR.", "FUEGO O 5 TOMA UNO.", "IZQUIERDA O 4 LO", "EMPUJA A LA IZQUIERDA,",
      "DERECHA O 6 A LA DERECHA.", "FUEGO O 5 HACE ACTUAR", "AL REBOTE O AL EMPUJE.", "ARRIBA O ABAJO LO SUELTA.",
      "ENVÍA AL GUÍA AL FINAL,", "CUANDO LOS DEMÁS HAYAN", "ACABADO Y NO QUEDE", "NADA QUE RECOGER.",
      "TECLA IZQUIERDA: REINICIAR.", "TECLA DERECHA: MENÚ."}
  };

  /**
   * Credits, ten lines per language.
   */
  public static final String[][] credits = {
    {"A GAME FOR", "MIDP 2.0 PHONES", "", "MADE BY", "ITS DEVELOPERS", "THANK YOU", "FOR PLAYING", "", "SEE YOU",
      "NEXT WINTER"},
    {"UN JUEGO PARA", "TELÉFONOS MIDP 2.0", "", "HECHO POR", "SUS DESARROLLADORES", "GRACIAS", "POR JUGAR", "",
      "HASTA EL", "PRÓXIMO INVIERNO"}
  };
}
