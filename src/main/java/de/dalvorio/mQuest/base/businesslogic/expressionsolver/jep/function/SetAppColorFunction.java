package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class SetAppColorFunction extends PostfixMathCommand {

	/**
	 * Number of function parameters
	 */
	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(SetAppColorFunction.class);

	protected final DependencyInjection di;
	private final ColorType colorType;

	/**
	 * Each constant maps to its own config key in getAppConfigKey.
	 */
	public enum ColorType {
		PRIMARY, SECONDARY
	};

	public SetAppColorFunction(DependencyInjection di, ColorType colorType) {
		this.di = di;
		this.colorType = colorType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);

			// The argument is stored as given. The string is not checked for a valid color format.
			String hexColor = (String) stack.pop();
			
			// Returning here pushes an empty result and leaves the stored color unchanged.
			if (hexColor == null) {
				// don't modify the color
				stack.push("");
				return;
			}

			String appConfigKey = getAppConfigKey();
			if (appConfigKey == null) {
				// config key not defined
				stack.push("");
				return;
			}

			IMQuestPropertiesDAO propertyDAO = this.di.dao().propertyDao();
			// The value is persisted through the properties DAO.
			AppConfig.set(appConfigKey, hexColor, propertyDAO);

			// The cache is refreshed after the write so that readers see the new color. Reversing
			// these two steps would cache the old value.
			AppConfig.updateColorConfigCache(propertyDAO);
			stack.push("");

		} catch (ParseException e) {
			log.error("Error while checking stack!", e);
		}
	}

	/**
	 * Returns null for a null or unrecognized color type, which makes run leave the color unchanged.
	 */
	private String getAppConfigKey() {
		if (this.colorType == ColorType.PRIMARY) {
			return "app_primary_color";
		} else if (this.colorType == ColorType.SECONDARY) {
			return "app_secondary_color";
		}
		return null;
	}

	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
