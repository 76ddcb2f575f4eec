/**
 * Holds fifteen byte fields, each initialized to zero, with no methods of its own.
 */
public class Stats {
	byte elseLevel = 0;

	byte ifLevel = 0;

	byte nullLevel = 0;

	byte voidLevel = 0;

	byte byteLevel = 0;

	byte doLevel = 0;

	byte longLevel = 0;

	byte forLevel = 0;

	byte levelA = 0;

	byte caseLevel = 0;

	byte gotoLevel = 0;

	byte newLevel = 0;

	byte tryLevel = 0;

	byte charLevel = 0;

	byte intLevel = 0;

}
