/*
 * Empty base class with no fields or methods; Friend extends it.
 */
package www.weplat.linjie.android.entity;

public class Entity {

}
