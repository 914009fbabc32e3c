class ConfigItem{
  String name;      /* name of the parameter     */
  String   value;   /* current value             */
  String   type;    /* type: int, float, string  */
  String   newValue; /* new valued specified on command line */
  boolean changed; /* true, if changed on command line */

  public ConfigItem(String name, String value){
    this(name, value, "String");
  }
  
  public ConfigItem(String name, String value, String type){
    this.name = name;
    this.value = value;
    this.type = type;
    changed = false;
  }

  public void print(){
    System.out.println(name+":  "+value);
  }
  
  /**
   * Parses newValue; a null or non-numeric newValue throws NumberFormatException, and defValue
   * plays no part in the result.
   */
  int getNew(int defValue){
    return(Integer.parseInt(newValue));
  }

  /**
   * Only "true" in any letter case yields true; null or any other text yields false.
   */
  boolean getNew(boolean defValue){
    return(Boolean.valueOf(newValue).booleanValue());
  }
}
